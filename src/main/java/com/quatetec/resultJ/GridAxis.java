/*
 * Places a list of keys on a numeric axis so that key i sits at value i. setKeys stores the keys
 * and sets the range to half a unit past the first and last index. refreshTicks then emits one
 * labelled tick per key, with the text anchored on the side away from the data area. setKeys has
 * to run before drawing so that the range and the ticks match the keys.
 */
package com.quatetec.resultJ;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;

/**
 * Axis of a grid chart: one tick per row or column key, at its index.
 */
public class GridAxis extends NumberAxis {

  protected Object[] keys = new Object[0];
  private static final long serialVersionUID = 1L;

  public GridAxis(String title) {
    super(title);
  }

  public void setKeys(Object[] keys) {
    this.keys = keys;
    // Three keys give the range -0.5 to 2.5, so each index sits in the middle of its cell. An
    // empty array still gives -0.5 to 0.5 rather than an empty range.
    setRange(-0.5, Math.max(keys.length, 1) - 0.5);
  }

  /**
   * Scorable items are labelled by their number, other keys by their text.
   */
  protected String getLabel(int index) {
    // The number is 1-based, so a Scorable key at index 0 reads "1".
    return keys[index] instanceof Scorable ? "" + (index + 1) : String.valueOf(keys[index]);
  }

  @Override
  public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea,
      RectangleEdge edge) {
    List<NumberTick> ticks = new ArrayList<NumberTick>();
    TextAnchor anchor = getOutwardAnchor(edge);
    for (int i = 0; i < keys.length; i++) {
      ticks.add(new NumberTick(i, getLabel(i), anchor, anchor, 0.0));
    }
    return ticks;
  }

  /**
   * The anchor of a text that lies outside the point, away from the data area.
   */
  protected static TextAnchor getOutwardAnchor(RectangleEdge edge) {
    if (edge == RectangleEdge.LEFT) {
      return TextAnchor.CENTER_RIGHT;
    } else if (edge == RectangleEdge.RIGHT) {
      return TextAnchor.CENTER_LEFT;
    }
    // A bottom edge, or any edge other than the three above, hangs the text below its tick.
    return edge == RectangleEdge.TOP ? TextAnchor.BOTTOM_CENTER : TextAnchor.TOP_CENTER;
  }
}
