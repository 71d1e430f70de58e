package com.quatetec.resultJ;

import java.util.List;

import org.jfree.data.statistics.BoxAndWhiskerItem;

/**
 * Box-and-whisker statistics that also keep the values they come from, for the violin and swarm
 * plots, and the plot mode (0 box, 1 violin, 4 swarm).
 */
public class BoxAndWhiskerDataItem extends BoxAndWhiskerItem
// =============================================================================
{
    private final double[] values;
    public final int mode;
    private static final long serialVersionUID = 1L;

    public BoxAndWhiskerDataItem(double[] values, Number mean, Number median, Number q1, Number q3,
                                 Number minRegular, Number maxRegular, Number minOutlier, Number maxOutlier,
                                 List<Number> outliers, int mode)
// -------------------------------------------------------------------------
    {
        super(mean, median, q1, q3, minRegular, maxRegular, minOutlier, maxOutlier, outliers);
        this.values = values;
        this.mode = mode;
    }

    public double[] getValues()
    {
        return values;
    }
}
