/*
 * Immutable holder of a series' display settings, all set once by the constructor and read through
 * getters; getBasicStroke turns the thickness into a stroke.
 */
package com.quatetec.resultJ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.Serializable;

/**
 * Display settings of one series: its index in the dataset, whether it is shown, its colour, its
 * shape code (see ShapePoint) and its line thickness (negative: the renderer's own).
 */
public class SeriesLabel implements Serializable
// =============================================================================
{
    private final int index;
    private final boolean active;
    private final Color color;
    private final int shape;
    private final float thickness;

    public SeriesLabel(int index, boolean active, Color color, int shape, float thickness)
// -------------------------------------------------------------------------
    {
        this.index = index;
        this.active = active;
        this.color = color;
        this.shape = shape;
        this.thickness = thickness;
    }

    public int getIndex()
    {
        return index;
    }

    public boolean isActive()
    {
        return active;
    }

    public Color getColor()
    {
        return color;
    }

    public int getShape()
    {
        return shape;
    }

    public float getThickness()
    {
        return thickness;
    }

    public Stroke getBasicStroke()
    {
        // Builds a new stroke with the default cap and join on each call. BasicStroke rejects a
        // negative width, so callers check getThickness before asking for a stroke.
        return new BasicStroke(thickness);
    }
}
