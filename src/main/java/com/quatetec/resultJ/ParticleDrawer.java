/*
 * Collects pointer positions from press to release into a freehand polygon, showing it as a
 * free-line selection while drawing. On release the polygon is added to the experiment as a closed
 * freehand selection at the current image position. The experiment and outline fields live for one
 * gesture: a press sets them and a release clears the experiment.
 */
package com.quatetec.resultJ;

import com.quatetec.microbeJ.Experiment;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.plugin.tool.PlugInTool;
import ij.process.FloatPolygon;

import java.awt.event.MouseEvent;

/**
 * Toolbar tool of the experiment editor to draw particles: an outline drawn by hand becomes a new
 * cell.
 */
public class ParticleDrawer extends PlugInTool {

    private Experiment experiment;
    private FloatPolygon outline;

    @Override
    public void mousePressed(ImagePlus imp, MouseEvent e) {
        experiment = Experiment.get(imp);
        outline = new FloatPolygon();
        // Reusing the drag handler makes the press point the first vertex of the outline.
        mouseDragged(imp, e);
    }

    @Override
    public void mouseDragged(ImagePlus imp, MouseEvent e) {
        if (experiment != null) {
            FloatPoint p = experiment.getPoint(e);
            outline.addPoint(p.x, p.y);
            imp.setRoi(new PolygonRoi(outline, Roi.FREELINE));
        }
    }

    @Override
    public void mouseReleased(ImagePlus imp, MouseEvent e) {
        if (experiment != null) {
            imp.deleteRoi();
            // an outline needs three points
            if (outline.npoints > 2) {
                experiment.add(new PolygonRoi(outline, Roi.FREEROI), experiment.getImPosition());
            }
            // The refresh runs even when the outline was too short to add.
            experiment.update();
            // Clearing the field ends the gesture, so drags after a release add nothing.
            experiment = null;
        }
    }

    @Override
    public String getToolName() {
        return "Particle Drawer";
    }
}
