/*
 * Pairs a measured value with an optional Range and decides acceptance by calling Range.contains,
 * so an exclusive range accepts the values outside its bounds.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * One acceptance test: a measured value and the range it must lie in.
 */
public class RangeAttribute implements Serializable
// =============================================================================
{
    public final Range range;
    public final double value;

    private static final long serialVersionUID = 1L;

    public RangeAttribute(Range range, double value)
// -------------------------------------------------------------------------
    {
        this.range = range;
        this.value = value;
    }

    /**
     * True when the value is in the range; a null range accepts any value.
     */
    public boolean isAccepted()
    {
        // For the range 2 to 5, the value 5 is accepted because both bounds are inclusive; with
        // exclusive set, it is rejected.
        return range == null || range.contains(value);
    }
}
