/*
 * Finds objects in a binary mask by scanning it and tracing each object's outline with ImageJ's
 * Wand, erasing every traced object so it is found once. A second step maps those contours from a
 * scaled, shifted mask back to image coordinates and to a stack position.
 */
package com.quatetec.resultJ;

import ij.gui.Roi;
import ij.gui.Wand;
import ij.process.FloatPolygon;
import ij.process.FloodFiller;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Contours of the objects of a binary mask (non-zero pixels), and their move back to image
 * coordinates.
 */
public class ListOfRoi
// =============================================================================
{
    /**
     * Traces the outer contour of every 8-connected object of the mask.
     *
     * @param mask the binary mask, objects non-zero
     * @param excludeOnEdges leaves out the objects touching the mask border
     * @param includeHoles an object lying in the hole of another one is part of it; otherwise it
     * gets its own contour
     * @return the contours, in scan order
     */
    public static ContourRoi[] getContourRoi(ImageProcessor mask, boolean excludeOnEdges, boolean includeHoles)
    {
        // Works on a byte copy that is set to 255 wherever the mask is non-zero, so the Wand's 255
        // to 255 range matches every object and the caller's mask is left alone.
        ImageProcessor work = mask.convertToByte(false);
        int w = work.getWidth(), h = work.getHeight();
        for (int i = 0; i < w * h; i++) if (work.get(i) != 0) work.set(i, 255);
        FloodFiller filler = new FloodFiller(work);
        ArrayList<ContourRoi> rois = new ArrayList<ContourRoi>();
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                if (work.get(x, y) == 0) continue;
                Wand wand = new Wand(work);
                wand.autoOutline(x, y, 255.0, 255.0, Wand.EIGHT_CONNECTED);
                FloatPolygon polygon = new FloatPolygon();
                for (int i = 0; i < wand.npoints; i++) polygon.addPoint(wand.xpoints[i], wand.ypoints[i]);
                Rectangle r = polygon.getBounds();
                // A bound at or beyond the border counts as touching it.
                boolean onEdge = (r.x <= 0) || (r.y <= 0) || (r.x + r.width >= w) || (r.y + r.height >= h);
                ContourRoi roi = new ContourRoi(polygon, Roi.TRACED_ROI, onEdge);
                // The fill value must be 0 before fill8 and fill, so that they erase the object
                // rather than repaint it.
                work.setValue(0);
                // Erasing the traced object keeps the scan from tracing it again at its next
                // pixel.
                filler.fill8(x, y);
                // Filling the whole contour also erases any object in its holes, so it is never
                // traced on its own.
                if (includeHoles) work.fill(roi);
                if (!(onEdge && excludeOnEdges)) rois.add(roi);
            }
        }
        return rois.toArray(new ContourRoi[0]);
    }

    /**
     * Brings contours traced in a scaled, shifted mask back to the image: coordinates divided by
     * the scale, then moved by deltaX and deltaY, and set to the slice and frame of the position.
     */
    public static Roi[] translate(ContourRoi[] rois, int deltaX, int deltaY, double scale, ImPosition position)
    {
        Roi[] translated = new Roi[rois.length];
        for (int i = 0; i < rois.length; i++)
        {
            if (rois[i] == null) continue;
            FloatPolygon p = rois[i].getFloatPolygon();
            FloatPolygon q = new FloatPolygon();
            // Divides first, then shifts: scale 2 with deltaX 10 moves x = 40 to 30.
            for (int k = 0; k < p.npoints; k++) q.addPoint(p.xpoints[k] / scale + deltaX, p.ypoints[k] / scale + deltaY);
            ContourRoi roi = new ContourRoi(q, rois[i].getType(), rois[i].isOnEdge());
            // One is added to the position's slice and frame before they are set on the ROI.
            if (position != null) roi.setPosition(0, position.getSlice() + 1, position.getFrame() + 1);
            translated[i] = roi;
        }
        return translated;
    }
}
