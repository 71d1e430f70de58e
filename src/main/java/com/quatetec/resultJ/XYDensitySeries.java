/*
 * XYSeries that keeps a list of maps beside its points; maps are added one by one and read back as
 * an array.
 */
package com.quatetec.resultJ;

import java.util.ArrayList;

import org.jfree.data.xy.XYSeries;

/**
 * XY series that also carries 2D maps, such as the density of its points.
 */
public class XYDensitySeries extends XYSeries {

  private final ArrayList<Map2D> maps = new ArrayList<Map2D>();
  private static final long serialVersionUID = 1L;

  public XYDensitySeries(Comparable key) {
    super(key);
  }

  public XYDensitySeries(Comparable key, boolean autoSort) {
    super(key, autoSort);
  }

  public XYDensitySeries(Comparable key, boolean autoSort, boolean allowDuplicateXValues) {
    super(key, autoSort, allowDuplicateXValues);
  }

  public void addMap2D(Map2D map) {
    // Unlike adding points, adding a map sends no series change event.
    maps.add(map);
  }

  public Map2D[] getMap2D() {
    // Returns a new array on each call, in the order the maps were added, and an empty one when
    // there are none.
    return maps.toArray(new Map2D[0]);
  }
}
