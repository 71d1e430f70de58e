/*
 * Gives the scale axes whose colour scales paint the dataset's values.
 */
package com.quatetec.resultJ;

/**
 * Dataset whose values are coloured through scale axes.
 */
public interface ScaleDataset
// =============================================================================
{
    ListOfScaleAxis getScaleAxes();
}
