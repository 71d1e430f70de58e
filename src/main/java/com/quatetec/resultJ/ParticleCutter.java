/*
 * Keeps the press point, shows a straight-line selection while dragging, and on release clears
 * that selection and asks the experiment to cut from the press point to the release point. The
 * experiment found on press is held in a field for one gesture, so drag and release act only after
 * a press on an image that has an experiment.
 */
package com.quatetec.resultJ;

import com.quatetec.microbeJ.Experiment;

import ij.ImagePlus;
import ij.gui.Line;
import ij.plugin.tool.PlugInTool;

import java.awt.event.MouseEvent;

/**
 * Toolbar tool of the experiment editor to cut particles: a straight line dragged across a cell
 * cuts it in two along the line.
 */
public class ParticleCutter extends PlugInTool {

    private Experiment experiment;
    private FloatPoint start;

    @Override
    public void mousePressed(ImagePlus imp, MouseEvent e) {
        experiment = Experiment.get(imp);
        // start stays null when there is no experiment, and the drag and release handlers test
        // experiment before they use start.
        start = experiment != null ? experiment.getPoint(e) : null;
    }

    @Override
    public void mouseDragged(ImagePlus imp, MouseEvent e) {
        if (experiment != null) {
            FloatPoint end = experiment.getPoint(e);
            imp.setRoi(new Line(start.x, start.y, end.x, end.y));
        }
    }

    @Override
    public void mouseReleased(ImagePlus imp, MouseEvent e) {
        if (experiment != null) {
            imp.deleteRoi();
            experiment.cut(start, experiment.getPoint(e));
            // Clearing the field ends the gesture, so a later release without a press does
            // nothing.
            experiment = null;
        }
    }

    @Override
    public String getToolName() {
        return "Particle Cutter";
    }
}
