/*
 * Extends the density series with a list of polygons kept in insertion order; addPolygon appends,
 * and getPolygons returns a new array, so changing that array leaves the series unchanged.
 */
package com.quatetec.resultJ;

import java.util.ArrayList;

public class XYPolygonSeries extends XYDensitySeries
{         
	private final ArrayList<DoublePolygon> polygons = new ArrayList<DoublePolygon>();
    public XYPolygonSeries(Comparable key) {super(key);}
    public XYPolygonSeries(Comparable key, boolean autoSort) {super(key, autoSort);}
    public XYPolygonSeries(Comparable key, boolean autoSort, boolean allowDuplicateXValues) {super(key, autoSort, allowDuplicateXValues);}
	public DoublePolygon[] getPolygons() {return polygons.toArray(new DoublePolygon[0]);}
	

	public void addPolygon(DoublePolygon polygon) {polygons.add(polygon);}
	
}
