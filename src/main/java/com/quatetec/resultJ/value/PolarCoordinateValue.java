/*
 * Immutable record of where an object sits in its cell in polar and axial terms, carrying the
 * cell's shape and any polygons tied to the object; isPolygonActive tells callers whether there
 * are polygons to read.
 */
package com.quatetec.resultJ.value;

import com.quatetec.resultJ.ContourShape;
import com.quatetec.resultJ.FloatPoint;

import java.io.Serializable;

/**
 * Position of an object in its cell: angle a, radius r (1 on the outline) and position p along the
 * axis (1 and -1 at the poles), with the cell length, the orthogonal offset, the cell shape and the
 * polygons attached to the object.
 */
public class PolarCoordinateValue implements Serializable
// =============================================================================
{
    public final float a, r, p;
    public final double length;
    public final FloatPoint orth;
    public final ContourShape shape;
    /**
     * May be null or empty; both count as no polygons.
     */
    private final PolarPolygonValue[] polygons;
    private static final long serialVersionUID = 1L;

    public PolarCoordinateValue(float a, float r, float p, double length, FloatPoint orth,
            ContourShape shape, PolarPolygonValue[] polygons)
// -------------------------------------------------------------------------
    {
        this.a = a;
        this.r = r;
        this.p = p;
        this.length = length;
        this.orth = orth;
        this.shape = shape;
        this.polygons = polygons;
    }

    public boolean isPolygonActive()
    {
        return polygons != null && polygons.length > 0;
    }

    public PolarPolygonValue[] getPolygonValues()
    {
        // Returns the stored array itself, which may be null.
        return polygons;
    }
}
