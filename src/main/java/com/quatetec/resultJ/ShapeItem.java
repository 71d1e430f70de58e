/*
 * Adds a contour and its maps to JFreeChart's box-and-whisker item, so a renderer can draw the
 * shape in place of the box while the statistics stay those of the box.
 */
package com.quatetec.resultJ;

import java.util.List;

import org.jfree.data.statistics.BoxAndWhiskerItem;

/**
 * Box-and-whisker statistics of a mean cell contour, which the item keeps with its intensity
 * maps (one per channel).
 */
public class ShapeItem extends BoxAndWhiskerItem implements Map2DContainer
// =============================================================================
{
    private final ContourShape shape;
    private final Map2D[] maps;
    private static final long serialVersionUID = 1L;

    public ShapeItem(ContourShape shape, Map2D[] maps, double mean, double median, double q1, double q3,
                     double minRegular, double maxRegular, double minOutlier, double maxOutlier,
                     List<? extends Number> outliers)
// -------------------------------------------------------------------------
    {
        super(mean, median, q1, q3, minRegular, maxRegular, minOutlier, maxOutlier, outliers);
        this.shape = shape;
        // Kept as passed, and getMap2D returns this same array. ShapeBoxRenderer reads its length,
        // so pass an empty array rather than null when there are no maps.
        this.maps = maps;
    }

    public ContourShape getShape()
    {
        return shape;
    }

    public Map2D[] getMap2D()
    {
        return maps;
    }
}
