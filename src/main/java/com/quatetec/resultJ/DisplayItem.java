package com.quatetec.resultJ;

import java.awt.Color;
import java.io.Serializable;

/**
 * How one element of an overlay is drawn: shown or not, its colour and line width.
 */
public class DisplayItem implements Serializable
// =============================================================================
{
    private final boolean active;
    private final Color color;
    private final float strokeWidth;

    private static final long serialVersionUID = 1L;

    /**
     * Read from the keys key, key_COLOR and key_WIDTH, with the given defaults and a width of 1.
     */
    public DisplayItem(Property property, String key, boolean active, Color color)
// -------------------------------------------------------------------------
    {
        this.active = property.getB(key, active);
        this.color = property.getC(key + "_COLOR", color);
        this.strokeWidth = property.getF(key + "_WIDTH", 1);
    }

    public boolean isActive()
    {
        return active;
    }

    public Color getColor()
    {
        return color;
    }

    public float getStrokeWidth()
    {
        return strokeWidth;
    }
}
