package com.quatetec.resultJ;

import ij.ImagePlus;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.process.FloatPolygon;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

/**
 * Outline traced from a mask contour; it knows whether it touches the mask edges.
 */
public class ContourRoi extends PolygonRoi
// =============================================================================
{
    private final boolean onEdge;
    private static final long serialVersionUID = 1L;

    public ContourRoi(FloatPolygon polygon, int type, boolean onEdge)
// -------------------------------------------------------------------------
    {
        super(polygon, type);
        this.onEdge = onEdge;
    }

    /**
     * True when the contour touches the border of the mask it was traced in.
     */
    public boolean isOnEdge()
    {
        return onEdge;
    }

    /**
     * Moves each outline point along its normal, within the thickness, onto the strongest edge of
     * the edge map; the shifts are smoothed over the filter size so that the outline stays regular.
     *
     * @param mask the mask the contour was traced in
     * @param edge the edge map (same size as the mask)
     * @param thickness the largest shift, each way
     * @param step the search step along the normal
     * @param filterSize the half width of the smoothing window, in points
     * @param debug shows the edge map with the adjusted outline
     * @return the adjusted contour
     */
    public ContourRoi adjustEdges(ImageProcessor mask, FloatProcessor edge, double thickness, double step, double filterSize, boolean debug)
    {
        FloatPolygon p = getInterpolatedPolygon(1.0, false);
        int n = p.npoints;
        if ((n < 3) || (thickness <= 0) || (step <= 0)) return this;
        double[] shift = new double[n];
        double[] nx = new double[n];
        double[] ny = new double[n];
        for (int i = 0; i < n; i++)
        {
            int a = (i + n - 1) % n, b = (i + 1) % n;
            double dx = p.xpoints[b] - p.xpoints[a];
            double dy = p.ypoints[b] - p.ypoints[a];
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d == 0) continue;
            nx[i] = dy / d;
            ny[i] = -dx / d;
            double best = edge.getInterpolatedValue(p.xpoints[i], p.ypoints[i]);
            for (double t = -thickness; t <= thickness; t += step)
            {
                double v = edge.getInterpolatedValue(p.xpoints[i] + t * nx[i], p.ypoints[i] + t * ny[i]);
                if (v > best)
                {
                    best = v;
                    shift[i] = t;
                }
            }
        }
        int w = Math.max(0, (int) Math.round(filterSize));
        FloatPolygon adjusted = new FloatPolygon();
        for (int i = 0; i < n; i++)
        {
            double s = 0;
            for (int k = -w; k <= w; k++) s += shift[(i + k + n) % n];
            s /= 2 * w + 1;
            adjusted.addPoint(p.xpoints[i] + s * nx[i], p.ypoints[i] + s * ny[i]);
        }
        ContourRoi roi = new ContourRoi(adjusted, POLYGON, onEdge);
        if (debug)
        {
            ImagePlus imp = new ImagePlus("Edges", edge.duplicate());
            imp.setOverlay(new Overlay(roi));
            imp.show();
        }
        return roi;
    }
}
