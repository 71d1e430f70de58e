package com.quatetec.resultJ;

import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.chart.ui.RectangleEdge;

/**
 * Colour bar of a scale axis, drawn on the right of the chart with one strip part per bin.
 */
public class ColorScaleLegend extends PaintScaleLegend
// =============================================================================
{
    private static final long serialVersionUID = 1L;

    public ColorScaleLegend(ProfilePaintScale scale, ScaleAxis axis)
// -------------------------------------------------------------------------
    {
        super(scale, axis);
        setPosition(RectangleEdge.RIGHT);
        setStripWidth(scale.getSize());
        setSubdivisionCount(scale.getBin());
    }
}
