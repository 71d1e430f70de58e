/*
 * A JFreeChart subclass whose constructor only passes the title, font, plot and legend flag on to
 * JFreeChart.
 */
package com.quatetec.resultJ;

import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Plot;

/**
 * Chart built by a ResultChart; its scale legends are added as subtitles.
 */
public class JChart extends JFreeChart
// =============================================================================
{
    private static final long serialVersionUID = 1L;

    public JChart(String title, Font titleFont, Plot plot, boolean createLegend)
// -------------------------------------------------------------------------
    {
        super(title, titleFont, plot, createLegend);
    }
}
