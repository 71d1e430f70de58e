package com.quatetec.resultJ;

import ij.plugin.tool.PlugInTool;

/**
 * Toolbar tool of the experiment editor to slice particles.
 */
public class ParticleSlicer extends PlugInTool {
}
