package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Numeric interval from min to max. An empty range (no value yet) has min = +Infinity and
 * max = -Infinity, so the first update sets both.
 */
public class Range implements Serializable
// =============================================================================
{
    public double min, max;

    public Range()
// -------------------------------------------------------------------------
    {
        this(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    public Range(double min, double max)
// -------------------------------------------------------------------------
    {
        this.min = min;
        this.max = max;
    }

    /**
     * Range from the smallest to the largest value; NaN values are skipped.
     */
    public Range(double[] values)
// -------------------------------------------------------------------------
    {
        this();
        for (double value : values) {
            update(value);
        }
    }

    public double getAmplitude()
    {
        return max - min;
    }

    public Range duplicate()
    {
        return new Range(min, max);
    }

    public boolean contains(double value)
    {
        return value >= min && value <= max;
    }

    public void update(double value)
    {
        if (!Double.isNaN(value)) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
    }

    @Override
    public String toString()
    {
        return "Range[" + min + "-" + max + "]";
    }
}
