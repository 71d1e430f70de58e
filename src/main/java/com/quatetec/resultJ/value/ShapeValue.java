/*
 * Wraps a single ContourShape in a serializable holder with a fixed serial version. The only way
 * to read it back is a getter that returns the stored reference.
 */
package com.quatetec.resultJ.value;

import com.quatetec.resultJ.ContourShape;

import java.io.Serializable;

/**
 * Stored value holding the contour shape of a cell.
 */
public class ShapeValue implements Serializable
// =============================================================================
{
    /**
     * Stored exactly as passed, null included; getShape never rebuilds or checks it.
     */
    private final ContourShape shape;
    private static final long serialVersionUID = 1L;

    public ShapeValue(ContourShape shape)
// -------------------------------------------------------------------------
    {
        this.shape = shape;
    }

    public ContourShape getShape()
    {
        return shape;
    }
}
