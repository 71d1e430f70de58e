/*
 * Adds a public z value to JFreeChart's XY data item; the object argument is accepted but dropped.
 */
package com.quatetec.resultJ;

import org.jfree.data.xy.XYDataItem;

/**
 * Item of an XYZ scatter: x, y and a z value coloured through the scale axis (NaN for none). The
 * object the point stands for is not kept.
 */
public class XYZObjectItem extends XYDataItem {

  public final double z;
  private static final long serialVersionUID = 1L;

  public XYZObjectItem(double x, double y, double z, Object object) {
    super(x, y);
    this.z = z;
  }
}
