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

    @Override
    public String toString()
    {
        return "FloatPoint[" + x + "," + y + "]";
    }
}
