/*
 * Contract for a grid of values tied to a plot rectangle, exposing the grid, its range and
 * interpolation code, and accepting shifts of that area.
 */
package com.quatetec.resultJ;

import java.awt.geom.Rectangle2D;

/**
 * Map of values over an area of the plot, with its value range and interpolation method.
 */
public interface Map2D
// =============================================================================
{
    Rectangle2D getArea();

    double[][] getMap();

    int getInterpolationMethod();

    Range getRange();

    void translate(double deltaX, double deltaY);
}
