package com.quatetec.resultJ;

import ij.plugin.tool.PlugInTool;

/**
 * Toolbar tool of the experiment editor to sort particles.
 */
public class ParticleSorter extends PlugInTool {
}
