/*
 * On a press over a particle, passes that particle and the pointer position, in image coordinates,
 * to the experiment's slice routine. A press off any particle, or on an image without an
 * experiment, does nothing.
 */
package com.quatetec.resultJ;

import com.quatetec.microbeJ.Experiment;
import com.quatetec.microbeJ.Particle;

import ij.ImagePlus;
import ij.plugin.tool.PlugInTool;

import java.awt.event.MouseEvent;

/**
 * Toolbar tool of the experiment editor to slice particles: a click on a cell cuts it in two
 * across its axis at that point.
 */
public class ParticleSlicer extends PlugInTool {

    @Override
    public void mousePressed(ImagePlus imp, MouseEvent e) {
        Experiment experiment = Experiment.get(imp);
        Particle particle = experiment != null ? experiment.getParticle(e) : null;
        if (particle != null) {
            experiment.slice(particle, experiment.getPoint(e));
        }
    }

    @Override
    public String getToolName() {
        return "Particle Slicer";
    }
}
