/*
 * Gives the lower and upper bounds between which colour scales map values.
 */
package com.quatetec.resultJ;

/**
 * Value scale with lower and upper bounds; the base of the colour scales.
 */
public interface Scale
// =============================================================================
{
    double getLowerBound();

    double getUpperBound();
}
