/*
 * Holds a shape-type code and an array of polar points as one serializable value. getPolarCoord
 * turns those points into full PolarCoord objects. It takes the z and object fields from a
 * coordinate the caller passes in, so one stored outline can be placed at any plane and owner.
 */
package com.quatetec.resultJ.value;

import com.quatetec.resultJ.PolarCoord;

import java.io.Serializable;

/**
 * Polygon attached to an object, its points given as polar coordinates in the cell.
 */
public class PolarPolygonValue implements Serializable
// =============================================================================
{
    private final int shapeType;
    /**
     * The constructor keeps this reference as given, and toArray hands back the same array, so
     * changes made through either one show in the stored value.
     */
    private final PolarCoordinateValue[] points;
    private static final long serialVersionUID = 1L;

    public PolarPolygonValue(int shapeType, PolarCoordinateValue[] points)
// -------------------------------------------------------------------------
    {
        this.shapeType = shapeType;
        this.points = points;
    }

    public int getShapeType()
    {
        return shapeType;
    }

    public PolarCoordinateValue[] toArray()
    {
        return points;
    }

    /**
     * The points as coordinates carrying the z and object of the given one; null points stay null.
     */
    public PolarCoord[] getPolarCoord(PolarCoord coord)
    {
        // The result has the same length as points. A null entry stays null. coord is only read
        // for non-null points, so an empty array never touches it.
        PolarCoord[] r = new PolarCoord[points.length];
        for (int i = 0; i < points.length; i++) {
            r[i] = points[i] != null ? new PolarCoord(points[i], coord.z, coord.o) : null;
        }
        return r;
    }
}
