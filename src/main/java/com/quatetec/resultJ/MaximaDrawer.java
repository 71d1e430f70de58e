/*
 * Turns a mouse press on an image that has an experiment into a new point selection, stored in
 * that experiment at its current image position, and then refreshes the experiment.
 */
package com.quatetec.resultJ;

import com.quatetec.microbeJ.Experiment;

import ij.ImagePlus;
import ij.gui.PointRoi;
import ij.plugin.tool.PlugInTool;

import java.awt.event.MouseEvent;

/**
 * Toolbar tool of the experiment editor to draw maxima: a click adds a maximum, a point, there.
 */
public class MaximaDrawer extends PlugInTool {

    @Override
    public void mousePressed(ImagePlus imp, MouseEvent e) {
        Experiment experiment = Experiment.get(imp);
        // An image without an experiment ignores the press.
        if (experiment != null) {
            // The pointer is converted by the experiment, so the point is in image coordinates
            // rather than screen pixels.
            FloatPoint p = experiment.getPoint(e);
            experiment.add(new PointRoi(p.x, p.y), experiment.getImPosition());
            experiment.update();
        }
    }

    @Override
    public String getToolName() {
        return "Maxima Drawer";
    }
}
