/*
 * Extends a range check to a second value: the combined attribute is accepted only when the
 * inherited check on the first value passes and the second value also lies in range2.
 */
package com.quatetec.resultJ;

/**
 * Two values tested together, such as an intensity with its z-score: both must be in range.
 */
public class DoubleRangeAttribute extends RangeAttribute
// =============================================================================
{
    public final Range range2;
    public final double value2;

    private static final long serialVersionUID = 1L;

    public DoubleRangeAttribute(Range range1, double value1, Range range2, double value2)
// -------------------------------------------------------------------------
    {
        super(range1, value1);
        this.range2 = range2;
        this.value2 = value2;
    }

    @Override
    public boolean isAccepted()
    {
        // A null range2 leaves the second value unchecked, so only the inherited check decides.
        return super.isAccepted() && (range2 == null || range2.contains(value2));
    }
}
