/*
 * Holds a numeric interval used both as an acceptance range and as a growing data extent. It
 * starts empty, from explicit bounds, from text or from an array, and widens through update; the
 * array constructor and ScaleAxis both grow a range this way. The exclusive flag turns contains
 * around so that the values outside the bounds are the accepted ones.
 */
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
    /**
     * An exclusive range contains the values outside it.
     */
    public boolean exclusive;

    /**
     * The part of the range that a colour scale spans, or null for the whole range.
     */
    public Range scaleRange;

    public Range()
// -------------------------------------------------------------------------
    {
        // Starting with min above max marks the range as empty, and the first non-NaN update
        // replaces both bounds, e.g. update(4) gives 4 to 4. Callers can test min <= max to see
        // whether a range holds any value, as ScaleAxis does.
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

    /**
     * Range of positions from a text such as "3-7" or "1-max"; "max" stands for no upper bound
     * (+Infinity), and a single value such as "5" or "max" gives that one position.
     */
    public Range(String text)
// -------------------------------------------------------------------------
    {
        // The text is split at its last '-': "3-7" gives "3" and "7". A text without '-' uses the
        // whole text for both halves, so "5" gives 5 to 5.
        this(parse(text.substring(0, text.lastIndexOf('-') < 0 ? text.length() : text.lastIndexOf('-'))),
                parse(text.substring(text.lastIndexOf('-') + 1)));
    }

    private static double parse(String value)
    {
        return value.trim().equalsIgnoreCase("max") ? Double.POSITIVE_INFINITY : Property.toDouble(value);
    }

    public double getAmplitude()
    {
        // An empty range gives -Infinity, since it computes -Infinity minus +Infinity.
        return max - min;
    }

    public Range duplicate()
    {
        Range range = new Range(min, max);
        // scaleRange is not copied and stays null in the copy.
        range.exclusive = exclusive;
        return range;
    }

    /**
     * True when the value is within min and max, or outside them for an exclusive range.
     */
    public boolean contains(double value)
    {
        // The test is an exclusive or. For 2 to 5, value 7 is outside, so false != false gives
        // false; with exclusive set, false != true gives true. An empty range contains nothing,
        // and an empty exclusive range contains every value.
        return (value >= min && value <= max) != exclusive;
    }

    public void setScaleRange(Range scaleRange)
    {
        this.scaleRange = scaleRange;
    }

    public void update(double value)
    {
        // NaN is skipped because Math.min and Math.max return NaN for a NaN argument, which would
        // stick in the bounds from then on.
        if (!Double.isNaN(value)) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
    }

    @Override
    public String toString()
    {
        // Gives e.g. "Range[3.0-7.0]".
        return "Range[" + min + "-" + max + "]";
    }
}
