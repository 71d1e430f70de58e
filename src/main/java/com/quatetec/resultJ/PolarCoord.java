/*
 * Records one polar position through the components a, r and p, together with a z value and an
 * attached object of any type. It can also carry the polygon values of the PolarCoordinateValue it
 * was built from. All fields are final, so the position, z and attached object stay as they were
 * set when the object was built.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.value.PolarCoordinateValue;
import com.quatetec.resultJ.value.PolarPolygonValue;

import java.io.Serializable;

public class PolarCoord implements Serializable
// =============================================================================
{
    public final float a;
    public final float r;
    public final float p;
    public final float z;
    public final Object o;
    public final PolarPolygonValue[] polygons;


    public PolarCoord(PolarCoordinateValue coordinate, float z)
// -------------------------------------------------------------------------
    {
        this(coordinate, z, null);
    }

    public PolarCoord(PolarCoordinateValue coordinate, float z, Object o)
// -------------------------------------------------------------------------
    {
        a = coordinate.a;
        r = coordinate.r;
        p = coordinate.p;
        this.z = z;
        this.o = o;
        // Only the constructors taking a PolarCoordinateValue fill polygons; the float
        // constructors leave it null, so getPolarPolygons may return null.
        polygons = coordinate.getPolygonValues();
    }

    public PolarCoord(float a, float r, float p, float z)
// -------------------------------------------------------------------------
    {
        this(a, r, p, z, null);
    }

    public PolarCoord(float a, float r, float p, float z, Object o)
// -------------------------------------------------------------------------
    {
        this.a = a;
        this.r = r;
        this.p = p;
        this.z = z;
        this.o = o;
        polygons = null;
    }

    public boolean isNaN()
// -------------------------------------------------------------------------
    {
        // z is not checked, so a NaN z alone still reports false.
        return (Float.isNaN(a) || Float.isNaN(r) || Float.isNaN(p));
    }

    public PolarPolygonValue[] getPolarPolygons()
// -------------------------------------------------------------------------
    {
        return polygons;
    }

}
