/*
 * On a press over a particle, flips its accepted flag and refreshes the experiment so that the
 * change shows. Each press toggles the flag again, so two presses restore the first state. Nothing
 * happens without an experiment or without a particle under the pointer.
 */
package com.quatetec.resultJ;

import com.quatetec.microbeJ.Experiment;
import com.quatetec.microbeJ.Particle;

import ij.ImagePlus;
import ij.plugin.tool.PlugInTool;

import java.awt.event.MouseEvent;

/**
 * Toolbar tool of the experiment editor to sort particles: a click on a cell toggles it between
 * accepted and rejected. Rejected cells stay in the list and leave the results.
 */
public class ParticleSorter extends PlugInTool {

    @Override
    public void mousePressed(ImagePlus imp, MouseEvent e) {
        Experiment experiment = Experiment.get(imp);
        Particle particle = experiment != null ? experiment.getParticle(e) : null;
        if (particle != null) {
            particle.setAccepted(!particle.isAccepted());
            experiment.update();
        }
    }

    @Override
    public String getToolName() {
        return "Particle Sorter";
    }
}
