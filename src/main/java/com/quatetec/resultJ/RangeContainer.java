/*
 * Lets callers read the Range of any implementing object.
 */
package com.quatetec.resultJ;

/**
 * Object holding a value range.
 */
public interface RangeContainer
// =============================================================================
{
    Range getRange();
}
