/*
 * Extends JFreeChart's BoxAndWhiskerItem with the raw values behind its statistics, so
 * BoxPlotRenderer can draw violins and swarms from them. The statistics go unchanged to the
 * parent.
 */
package com.quatetec.resultJ;

import java.util.List;

import org.jfree.data.statistics.BoxAndWhiskerItem;

/**
 * Box-and-whisker statistics that also keep the values they come from, for the violin and swarm
 * plots. The plot mode given with them (0 box, 1 violin, 4 swarm) is not kept: the renderer has
 * its own.
 */
public class BoxAndWhiskerDataItem extends BoxAndWhiskerItem
// =============================================================================
{
    private final double[] values;
    private static final long serialVersionUID = 1L;

    public BoxAndWhiskerDataItem(double[] values, Number mean, Number median, Number q1, Number q3,
                                 Number minRegular, Number maxRegular, Number minOutlier, Number maxOutlier,
                                 List<Number> outliers, int mode)
// -------------------------------------------------------------------------
    {
        super(mean, median, q1, q3, minRegular, maxRegular, minOutlier, maxOutlier, outliers);
        // The array is kept as given, not copied, so later changes by its owner show through
        // getValues.
        this.values = values;
    }

    public double[] getValues()
    {
        return values;
    }
}
