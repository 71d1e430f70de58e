/*
 * XYSeriesCollection that gathers the polygons of its polygon series for drawing; other series
 * give none.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.XYPolygonSeries;

import java.util.ArrayList;

import org.jfree.data.xy.XYSeriesCollection;

/**
 * XY series collection whose XYPolygonSeries carry polygons drawn with the points.
 */
public class XYSeriesPolygonCollection extends XYSeriesCollection {

  private static final long serialVersionUID = 1L;

  /**
   * The polygons of all the series, each once, in the order of the series.
   */
  public DoublePolygon[] getPolygons() {
    ArrayList<DoublePolygon> list = new ArrayList<DoublePolygon>();
    for (int i = 0; i < getSeriesCount(); i++) {
      if (getSeries(i) instanceof XYPolygonSeries) {
        for (DoublePolygon polygon : ((XYPolygonSeries) getSeries(i)).getPolygons()) {
          // contains uses equals, so a polygon shared by several series, or equal to one already
          // seen, is kept only at its first place.
          if (!list.contains(polygon)) {
            list.add(polygon);
          }
        }
      }
    }
    return list.toArray(new DoublePolygon[0]);
  }
}
