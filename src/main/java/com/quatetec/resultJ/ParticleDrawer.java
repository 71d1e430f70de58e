package com.quatetec.resultJ;

import ij.plugin.tool.PlugInTool;

/**
 * Toolbar tool of the experiment editor to draw particles.
 */
public class ParticleDrawer extends PlugInTool {
}
