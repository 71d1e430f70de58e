/*
 * Maps an int code to one of JFreeChart's standard series shapes and tells whether that shape is
 * drawn filled.
 */
package com.quatetec.resultJ;

import java.awt.Shape;

import org.jfree.chart.plot.DefaultDrawingSupplier;

/**
 * Marker shapes of the series by code: 0 to 9 are the filled standard shapes (square, circle,
 * triangle, diamond...), 10 to 19 the same shapes drawn open, and a negative code leaves the
 * renderer's own shape.
 */
public class ShapePoint
// =============================================================================
{
    private static final Shape[] SHAPES = DefaultDrawingSupplier.createStandardSeriesShapes();

    public static Shape getShape(int code)
    {
        // Codes wrap by the shape count: with 10 shapes, code 13 gives shape 3.
        return code < 0 ? null : SHAPES[code % SHAPES.length];
    }

    public static boolean isFilled(int code)
    {
        // Negative codes also count as filled, and codes past twice the count wrap to a shape but
        // stay open.
        return code < SHAPES.length;
    }
}
