package com.quatetec.resultJ;

import ij.plugin.tool.PlugInTool;

/**
 * Toolbar tool of the experiment editor to delete particles.
 */
public class ParticleDeleter extends PlugInTool {
}
