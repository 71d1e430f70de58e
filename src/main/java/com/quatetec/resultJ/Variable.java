/*
 * Pairs a label with a sample; the array is kept as passed and returned as is.
 */
package com.quatetec.resultJ;

/**
 * A labelled sample given to a statistic test.
 */
public class Variable
// =============================================================================
{
    private final Object label;
    private final double[] values;

    public Variable(Object label, double[] values)
// -------------------------------------------------------------------------
    {
        this.label = label;
        this.values = values;
    }

    public Object getLabel()
    {
        return label;
    }

    public int getSize()
    {
        // The sample's length; the values array must be non-null.
        return values.length;
    }

    public double[] getValues()
    {
        return values;
    }
}
