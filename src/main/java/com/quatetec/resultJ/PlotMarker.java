/*
 * Builds a JFreeChart value marker whose stroke is chosen by style, and keeps the axis number for
 * the code that places the marker.
 */
package com.quatetec.resultJ;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jfree.chart.plot.ValueMarker;

/**
 * A line across an XY chart at a value of the y axis (axis 0) or of the x axis (axis 1), solid
 * (style 0) or dashed (style 1).
 */
public class PlotMarker extends ValueMarker {

  public final int axis;
  private static final long serialVersionUID = 1L;

  public PlotMarker(int axis, int style, double value, Color color) {
    // Any style other than 1 gives the solid one-unit stroke, while style 1 draws dashes of 4 with
    // gaps of 4.
    super(value, color, style == 1 ? new BasicStroke(1f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 10f, new float[]{4f, 4f}, 0f) : new BasicStroke(1f));
    this.axis = axis;
  }
}
