package com.quatetec.resultJ;

import ij.plugin.tool.PlugInTool;

/**
 * Toolbar tool of the experiment editor to cut particles.
 */
public class ParticleCutter extends PlugInTool {
}
