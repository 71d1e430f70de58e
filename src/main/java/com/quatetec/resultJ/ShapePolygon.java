/*
 * Immutable pair of a shape type and a polygon's chart points. Both fields are public and the
 * array is kept as passed, so callers share it.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Polygon of chart points with its shape type.
 */
public class ShapePolygon implements Serializable
// =============================================================================
{
    public final int shapeType;
    public final FloatObjectPoint[] points;
    private static final long serialVersionUID = 1L;

    public ShapePolygon(int shapeType, FloatObjectPoint[] points)
// -------------------------------------------------------------------------
    {
        this.shapeType = shapeType;
        this.points = points;
    }
}
