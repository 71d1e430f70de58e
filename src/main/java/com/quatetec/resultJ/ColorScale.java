package com.quatetec.resultJ;

import java.awt.Paint;

/**
 * Scale that gives a paint for a value through a look-up table (LUT) of bin colours.
 */
public interface ColorScale extends Scale
// =============================================================================
{
    String getLut();

    int getLutMode();

    int getBin();

    int getBackgroundMode();

    boolean isBackgroundIncluded();

    int getSize();

    /**
     * The paint of value between lowerBound and upperBound, or null when it is not painted.
     */
    Paint getPaint(double value, double lowerBound, double upperBound);

    void setBounds(double lowerBound, double upperBound);
}
