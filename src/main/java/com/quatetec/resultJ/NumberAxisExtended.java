/*
 * Subclasses JFreeChart's NumberAxis with no added behaviour. The constructor only passes the axis
 * label on, so the axis works as a plain NumberAxis.
 */
package com.quatetec.resultJ;

import org.jfree.chart.axis.NumberAxis;

/**
 * Linear value axis of the category charts.
 */
public class NumberAxisExtended extends NumberAxis
// =============================================================================
{
    private static final long serialVersionUID = 1L;

    public NumberAxisExtended(String label)
// -------------------------------------------------------------------------
    {
        super(label);
    }
}
