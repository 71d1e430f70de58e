/*
 * Collects pixel values of an image into a Signal, either inside an ImageJ ROI or on one side of a
 * mask. The ROI form samples along a line ROI, or reads the bounding rectangle of an area ROI
 * filtered by its mask. The mask form scans the whole image. Both fill an array sized for every
 * candidate pixel and trim it to the number kept.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.value.Signal;

import ij.gui.Roi;
import ij.process.FloatPolygon;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.util.Arrays;

/**
 * Intensity statistics of a processor inside a roi or a mask.
 */
public class ImStatistics
// =============================================================================
{
    /**
     * Statistics inside the roi; a line roi is sampled every pixel along its length, and a null
     * roi gives the whole image. There are none (null) without a processor.
     */
    public static Signal getStatistics(ImageProcessor ip, Roi roi)
    {
        if (ip == null) {
            return null;
        }
        if (roi != null && roi.isLine()) {
            // Points one pixel apart along the line. Their values are interpolated, so they can
            // fall between pixels.
            FloatPolygon p = roi.getInterpolatedPolygon(1.0, false);
            double[] values = new double[p.npoints];
            for (int i = 0; i < p.npoints; i++) {
                values[i] = ip.getInterpolatedValue(p.xpoints[i], p.ypoints[i]);
            }
            return new Signal(values);
        }
        // Setting the ROI on the processor gives its bounding rectangle and mask. A null ROI gives
        // the whole image with no mask.
        ip.setRoi(roi);
        ImageProcessor mask = ip.getMask();
        Rectangle r = ip.getRoi();
        double[] values = new double[r.width * r.height];
        int n = 0;
        for (int y = 0; y < r.height; y++) {
            for (int x = 0; x < r.width; x++) {
                // The mask is relative to the bounding rectangle, hence x and y here but r.x + x
                // and r.y + y for the image.
                if (mask == null || mask.get(x, y) != 0) {
                    values[n++] = ip.getPixelValue(r.x + x, r.y + y);
                }
            }
        }
        // Clears the ROI so the processor is left without one, including any ROI the caller had
        // set.
        ip.resetRoi();
        return new Signal(Arrays.copyOf(values, n));
    }

    /**
     * Statistics of the pixels where the mask is set (inside) or where it is 0; a null mask gives
     * the whole image.
     */
    public static Signal getStatistics(ImageProcessor ip, ImageProcessor mask, boolean inside)
    {
        double[] values = new double[ip.getPixelCount()];
        int n = 0;
        for (int y = 0; y < ip.getHeight(); y++) {
            for (int x = 0; x < ip.getWidth(); x++) {
                // Set means any non-zero value. inside false keeps only the pixels where the mask
                // is 0.
                if (mask == null || (mask.get(x, y) != 0) == inside) {
                    values[n++] = ip.getPixelValue(x, y);
                }
            }
        }
        return new Signal(Arrays.copyOf(values, n));
    }
}
