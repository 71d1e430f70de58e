/*
 * Grid dataset bound to a list of scale axes, whose first axis supplies the font for cell values.
 * The axis factories build plain grid axes and are overridden in the tree subclass.
 */
package com.quatetec.resultJ;

import java.awt.Font;

public class ScaleGridDataset extends GridDataset implements ScaleDataset {

  private final ListOfScaleAxis axes;

  public ScaleGridDataset(ListOfScaleAxis axes) {
    this.axes = axes;
  }

  @Override
  public ListOfScaleAxis getScaleAxes() {
    return axes;
  }

  public GridAxis createDomainAxis(String title) {
    return new GridAxis(title);
  }

  public GridAxis createRangeAxis(String title) {
    return new GridAxis(title);
  }

  @Override
  public Font getValueFont() {
    ScaleAxis axis = axes.get(0);

    // Falls back to the default font when get(0) yields no axis.
    return (axis != null) ? axis.getTickLabelFont() : DEFAULT_VALUE_FONT;
  }

}
