/*
 * Keeps fixed chart coordinates tied to their source object and turns them into a series item on
 * request; only the polygons can change after construction.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Chart point (x, y, z) carrying its object and the polygons drawn with it.
 */
public class FloatObjectPoint implements Serializable
// =============================================================================
{
    public final double x, y, z;
    public final Object object;
    private ShapePolygon[] polygons;
    private static final long serialVersionUID = 1L;

    public FloatObjectPoint(double x, double y, double z, Object object)
// -------------------------------------------------------------------------
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.object = object;
    }

    /**
     * The point as an item of an XY series.
     */
    public XYZObjectItem getItem()
    {
        // Each call makes a new item, and that item carries neither the polygons nor any later
        // change to them.
        return new XYZObjectItem(x, y, z, object);
    }

    public void setPolygons(ShapePolygon[] polygons)
    {
        this.polygons = polygons;
    }
}
