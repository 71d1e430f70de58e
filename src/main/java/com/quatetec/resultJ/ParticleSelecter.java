/*
 * On a press over a particle, shows a clone of its outline as the image selection and selects that
 * particle on the edit panel of the tree frame tied to the image. Nothing happens without an
 * experiment or without a particle under the pointer.
 */
package com.quatetec.resultJ;

import com.quatetec.microbeJ.Experiment;
import com.quatetec.microbeJ.Particle;
import com.quatetec.resultJ.panels.PanelTreeFrame;

import ij.ImagePlus;
import ij.gui.Roi;
import ij.plugin.tool.PlugInTool;

import java.awt.event.MouseEvent;

/**
 * Toolbar tool of the experiment editor to select particles: a click on a cell makes its outline
 * the image's selection and selects its row on the edit page.
 */
public class ParticleSelecter extends PlugInTool {

    @Override
    public void mousePressed(ImagePlus imp, MouseEvent e) {
        Experiment experiment = Experiment.get(imp);
        Particle particle = experiment != null ? experiment.getParticle(e) : null;
        if (particle != null) {
            // Setting a clone keeps the particle's own roi object out of the image's selection.
            imp.setRoi((Roi) particle.getRoi().clone());
            PanelTreeFrame.getFrame(imp).getEditPanel().select(particle);
        }
    }

    @Override
    public String getToolName() {
        return "Particle Selecter";
    }
}
