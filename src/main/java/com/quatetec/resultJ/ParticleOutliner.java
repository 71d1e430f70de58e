package com.quatetec.resultJ;

import ij.plugin.tool.PlugInTool;

/**
 * Toolbar tool of the experiment editor to outline particles.
 */
public class ParticleOutliner extends PlugInTool {
}
