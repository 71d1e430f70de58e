/*
 * Reduces an array of intensities, once and at construction, to a public final mean, standard
 * deviation and count. getZscore then measures any later value against those numbers.
 */
package com.quatetec.resultJ.value;

import com.quatetec.resultJ.Geometry;

import java.io.Serializable;

/**
 * Intensity statistics of an image region.
 */
public class Signal implements Serializable
// =============================================================================
{
    public final double mean, stdev;
    public final int count;

    private static final long serialVersionUID = 1L;

    public Signal(double[] values)
// -------------------------------------------------------------------------
    {
        mean = Geometry.mean(values);
        stdev = Geometry.stdev(values);
        // count is the array length, so it counts every entry passed in.
        count = values.length;
    }

    /**
     * Distance of value from the mean in standard deviations.
     */
    public double getZscore(double value)
    {
        // Example: mean 10, stdev 2, value 14 gives (14 - 10) / 2 = 2.0. With a stdev of 0 the
        // double division returns an infinity or NaN rather than throwing.
        return (value - mean) / stdev;
    }
}
