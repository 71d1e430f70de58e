/*
 * On a press over an image that has an experiment, converts the pointer to image coordinates and
 * hands that point to the experiment's outline routine. No state is kept between presses.
 */
package com.quatetec.resultJ;

import com.quatetec.microbeJ.Experiment;

import ij.ImagePlus;
import ij.plugin.tool.PlugInTool;

import java.awt.event.MouseEvent;

/**
 * Toolbar tool of the experiment editor to outline particles: a click inside an object outlines it
 * at the detection threshold and adds it as a cell.
 */
public class ParticleOutliner extends PlugInTool {

    @Override
    public void mousePressed(ImagePlus imp, MouseEvent e) {
        Experiment experiment = Experiment.get(imp);
        if (experiment != null) {
            experiment.outline(experiment.getPoint(e));
        }
    }

    @Override
    public String getToolName() {
        return "Particle Outliner";
    }
}
