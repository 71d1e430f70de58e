/*
 * Finds where a segment, lengthened by a fixed amount at both ends, first crosses a polygon: it
 * builds a two-point polyline and leaves the crossing search to DoublePolygon.
 */
package com.quatetec.resultJ;

import ij.gui.Roi;

/**
 * Segment from t1 to t2. Its crossings are searched on the segment lengthened by extension
 * pixels at both ends.
 */
public class FloatLine
// =============================================================================
{
    public final FloatPoint t1, t2;
    private final double extension;

    public FloatLine(FloatPoint t1, FloatPoint t2, double extension)
// -------------------------------------------------------------------------
    {
        this.t1 = t1;
        this.t2 = t2;
        this.extension = extension;
    }

    /**
     * The first crossing with the polygon from t1, or null when there is none.
     */
    public FloatPoint getIntersection(DoublePolygon polygon)
    {
        // The floor keeps coincident endpoints from dividing by zero; dx and dy are then 0 and the
        // line is not lengthened. Example: t1 (0, 0), t2 (10, 0) and extension 2 give a polyline
        // from (-2, 0) to (12, 0).
        double length = Math.max(t1.getDist(t2.x, t2.y), 1e-9);
        double dx = (t2.x - t1.x) / length * extension;
        double dy = (t2.y - t1.y) / length * extension;
        DoublePolygon line = new DoublePolygon(Roi.POLYLINE);
        line.addPoint(t1.x - dx, t1.y - dy);
        line.addPoint(t2.x + dx, t2.y + dy);
        DoublePolygon crossings = line.getIntersection(polygon);
        return crossings.npoints > 0 ? crossings.getPoint(0) : null;
    }
}
