/*
 * Stores a point in float precision, narrowing the doubles given to the constructor, and measures
 * distances in double.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Point with float coordinates.
 */
public class FloatPoint implements Serializable
// =============================================================================
{
    public float x, y;

    public FloatPoint(double x, double y)
// -------------------------------------------------------------------------
    {
        this.x = (float) x;
        this.y = (float) y;
    }

    public double getDist(double x, double y)
    {
        // Euclidean distance; from (0, 0) to (3, 4) it is 5.
        return Math.hypot(this.x - x, this.y - y);
    }

    @Override
    public String toString()
    {
        return "FloatPoint[" + x + "," + y + "]";
    }
}
