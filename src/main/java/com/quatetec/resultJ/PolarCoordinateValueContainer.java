/*
 * Contract by which a value exposes its array of polar coordinate values.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.value.PolarCoordinateValue;

/**
 * Value that holds the polar coordinates of objects in a cell.
 */
public interface PolarCoordinateValueContainer {

  PolarCoordinateValue[] getPolarCoordinates();
}
