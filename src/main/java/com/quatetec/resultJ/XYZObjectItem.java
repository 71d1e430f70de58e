package com.quatetec.resultJ;

import org.jfree.data.xy.XYDataItem;

/**
 * Item of an XYZ scatter: x, y, a z value coloured through the scale axis (NaN for none) and the
 * object the point stands for.
 */
public class XYZObjectItem extends XYDataItem {

  public final double z;
  public final Object object;
  private static final long serialVersionUID = 1L;

  public XYZObjectItem(double x, double y, double z, Object object) {
    super(x, y);
    this.z = z;
    this.object = object;
  }
}
