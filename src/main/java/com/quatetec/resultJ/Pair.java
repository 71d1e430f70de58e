/*
 * Holds a pair of cell indices with a value, using negative indices as the marker that no cell was
 * found.
 */
package com.quatetec.resultJ;

/**
 * A cell (a, b) of a two-dimensional array with its value; inactive when no cell was found.
 */
public class Pair
// =============================================================================
{
    public final int a, b;
    public final double value;

    public Pair(int a, int b, double value)
// -------------------------------------------------------------------------
    {
        this.a = a;
        this.b = b;
        this.value = value;
    }

    public boolean isActive()
    {
        // Both indices must be non-negative, so a single negative one, as in Pair(-1, 0, v),
        // already makes the pair inactive.
        return a >= 0 && b >= 0;
    }
}
