/*
 * Immutable holder of four positions describing one peak.
 */
package com.quatetec.resultJ.value;

import java.io.Serializable;

/**
 * A strip peak: the positions of its two sides, of its summit and of its centre.
 */
public class PeakValue implements Serializable
// =============================================================================
{
    public final double leftSide, rightSide, peak, center;

    private static final long serialVersionUID = 1L;

    /**
     * Arguments go in field order: left side, right side, summit, centre; nothing here checks that
     * they are in increasing order.
     */
    public PeakValue(double leftSide, double rightSide, double peak, double center)
// -------------------------------------------------------------------------
    {
        this.leftSide = leftSide;
        this.rightSide = rightSide;
        this.peak = peak;
        this.center = center;
    }
}
