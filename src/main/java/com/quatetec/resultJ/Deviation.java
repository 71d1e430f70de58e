package com.quatetec.resultJ;

/**
 * Number with a lower and a higher bound around it, such as mean ± stdev.
 */
public class Deviation extends Number
// =============================================================================
{
    private final double value, lower, higher;
    private static final long serialVersionUID = 1L;

    public Deviation(double value, double lower, double higher)
// -------------------------------------------------------------------------
    {
        this.value = value;
        this.lower = lower;
        this.higher = higher;
    }

    public double lowerValue()
    {
        return lower;
    }

    public double higherValue()
    {
        return higher;
    }

    @Override
    public int intValue()
    {
        return (int) value;
    }

    @Override
    public long longValue()
    {
        return (long) value;
    }

    @Override
    public float floatValue()
    {
        return (float) value;
    }

    @Override
    public double doubleValue()
    {
        return value;
    }
}
