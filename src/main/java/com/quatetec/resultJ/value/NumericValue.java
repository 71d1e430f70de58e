/*
 * Contract for stored values readable as a float, a double or an int.
 */
package com.quatetec.resultJ.value;

/**
 * Stored value that reads as a number.
 */
public interface NumericValue
// =============================================================================
{
    float floatValue();

    double doubleValue();

    int intValue();
}
