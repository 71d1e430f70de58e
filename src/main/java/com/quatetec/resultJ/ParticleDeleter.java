/*
 * On a press, finds the particle under the pointer in the image's experiment, removes it from the
 * experiment's bacteria list and refreshes the display.
 */
package com.quatetec.resultJ;

import com.quatetec.microbeJ.Experiment;
import com.quatetec.microbeJ.Particle;

import ij.ImagePlus;
import ij.plugin.tool.PlugInTool;

import java.awt.event.MouseEvent;

/**
 * Toolbar tool of the experiment editor to delete particles: a click on a cell removes it from the
 * list.
 */
public class ParticleDeleter extends PlugInTool {

    @Override
    public void mousePressed(ImagePlus imp, MouseEvent e) {
        Experiment experiment = Experiment.get(imp);
        // Without an experiment or a particle under the pointer, particle stays null and the press
        // does nothing.
        Particle particle = experiment != null ? experiment.getParticle(e) : null;
        if (particle != null) {
            experiment.bacteria.remove(particle);
            experiment.update();
        }
    }

    @Override
    public String getToolName() {
        return "Particle Deleter";
    }
}
