/*
 * Groups a dimension, a 2D scale and a range into one object, set once in the constructor and read
 * through public final fields; it has no behaviour.
 */
package com.quatetec.resultJ;

import java.awt.Dimension;

/**
 * Common frame of a set of images: the largest size, its scale and its value range.
 */
public class Aspect
// =============================================================================
{
    public final Dimension dim;
    public final Scale2D scale;
    public final Range range;

    public Aspect(Dimension dim, Scale2D scale, Range range)
// -------------------------------------------------------------------------
    {
        this.dim = dim;
        this.scale = scale;
        this.range = range;
    }
}
