/*
 * Pairs a header text with a value of any type. Both fields are final, and the constructor accepts
 * either of them as null without a check.
 */
package com.quatetec.resultJ;

/**
 * A cell of a statistic's row: its column header and its value.
 */
public class ObjectLabel
// =============================================================================
{
    public final String label;
    public final Object value;

    public ObjectLabel(String label, Object value)
// -------------------------------------------------------------------------
    {
        this.label = label;
        this.value = value;
    }
}
