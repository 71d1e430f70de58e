/*
 * Defines a box-and-whisker chart variant whose box, mean, median, whisker, outlier and log-axis
 * options all start unchecked, with only GridSeries checked, and whose series all default to
 * marker shape 1. The static arrays describe its settings form, and the constructors hand
 * everything else to BoxAndWhisker.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;

import java.io.Serializable;

/**
 * SwarmPlot
 */
public class SwarmPlot extends BoxAndWhisker implements Serializable {

    public static String[] FIELDS =
            {"SwarmPlot", "", "Data", "Categories",
                    "Series", "Grid", "Criteria",
                    "Legend", "Colors"};
    public static String[] CHECKBOXES =
            {"Box", "Mean", "Median",
                    "Whisker", "Outliers", "LogAxis", "GridSeries"};
    /**
     * Matched by position to CHECKBOXES, so the last entry turns on GridSeries.
     */
    public static boolean[] CHECKBOXES_DEFAULT =
            {false, false, false,
                    false, false, false, true};

    public static String ICON = "jitter_icon";

    private static final long serialVersionUID = 1L;

    public SwarmPlot(Property parameters) {
        this(null, parameters);
    }

    public SwarmPlot(Result result, Property parameters) {
        super(result, parameters, 4);
    }

    @Override
    public ResultChart duplicate() {
        return new SwarmPlot(result, parameters);
    }

    @Override
    public int getDefaultShape(int series) {
        return 1;
    }
}
