package com.quatetec.resultJ;

import ij.plugin.tool.PlugInTool;

/**
 * Toolbar tool of the experiment editor to select particles.
 */
public class ParticleSelecter extends PlugInTool {
}
