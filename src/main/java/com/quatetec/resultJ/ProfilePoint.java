/*
 * Stores one profile sample, with the double arguments narrowed to float by the constructor, so x
 * and y keep only float precision. All fields stay public and mutable, for callers to adjust after
 * construction.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * One sample of a profile: its index, relative position x and value y, and raw, the calibrated
 * distance along the profile with the value before normalization.
 */
public class ProfilePoint implements Serializable
// =============================================================================
{
    public int index;
    public float x, y;
    public FloatPoint raw;

    private static final long serialVersionUID = 1L;

    public ProfilePoint(int index, double position, double value, double distance, double valueInit)
// -------------------------------------------------------------------------
    {
        this.index = index;
        this.x = (float) position;
        this.y = (float) value;
        this.raw = new FloatPoint(distance, valueInit);
    }
}
