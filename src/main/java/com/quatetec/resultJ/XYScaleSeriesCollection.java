/*
 * Holds XY series plus optional 2D maps and a list of scale axes, and serves as the ScaleDataset
 * that the map annotation reads. X and Y ranges are computed lazily over all series and cached
 * until a setter replaces them. Maps added explicitly take priority. When none have been added,
 * the maps come from the first series if it is a density series, and otherwise an empty array is
 * returned.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.chart.AbstractMap2D;
import com.quatetec.resultJ.chart.XYSeriesPolygonCollection;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;

public class XYScaleSeriesCollection extends XYSeriesPolygonCollection implements ScaleDataset
{
	protected Range xRange;
	protected Range yRange;
	protected final ListOfScaleAxis axes;
	private final ArrayList<Map2D> map2D = new ArrayList<Map2D>();
	
	public XYScaleSeriesCollection(ListOfScaleAxis axes) {this.axes = axes;}
	
	public ListOfScaleAxis getScaleAxes() {return axes;}
	
	public void setXRange(Range range) {xRange = range;}
	public void setYRange(Range range) {yRange = range;}

	
	/**
	 * Computes the range only once then caches the value
	 */
	public Range getXRange()
	{
		// Empty series are skipped, so the MAX_VALUE sentinels never reach the range; e.g. series
		// spanning x 1..5 and 3..9 give 1..9, and no items at all give 0..0. Series added after
		// the first call leave the cached value unchanged unless setXRange(null) clears it.
		if (xRange == null)
		{
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			int size = 0;
			for (XYSeries series: toArray())
			{
				if (series.getItemCount() > 0)
				{
					min = Math.min(series.getMinX(), min);
					max = Math.max(series.getMaxX(), max);
				}
				size += series.getItemCount();
			}
			xRange = size > 0 ? new Range(min, max): new Range(0, 0);	
		}
		return xRange;
	}
	
	/**
	 * Computes the range only once then caches the value
	 */
	public Range getYRange()
	{
		// Same scheme as getXRange, applied to y values and cached in yRange.
		if (yRange == null)
		{
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			int size = 0;
			for (XYSeries series: toArray())
			{
				if (series.getItemCount() > 0)
				{
					min = Math.min(series.getMinY(), min);
					max = Math.max(series.getMaxY(), max);
				}
				size += series.getItemCount();
			}
			yRange = size > 0 ? new Range(min, max): new Range(0, 0);	
		}
		return yRange;
	}
	
	public Rectangle2D getArea()
	{
		Range xRange = getXRange();
		Range yRange = getYRange();
		// The origin is each range's minimum and the size is its amplitude, so the rectangle
		// follows the cached ranges.
		return new Rectangle2D.Double(xRange.min, yRange.min, xRange.getAmplitude(), yRange.getAmplitude());
	}
	
	public void addMap2D(Rectangle2D area, double[][] image, int interpolationMethod)
	{
		addMap2D(new AbstractMap2D(area, image, interpolationMethod));
	}
	public void addMap2D(Map2D map) {map2D.add(map);}
	
	public Map2D[] getMap2D() 
	{
		return !map2D.isEmpty() ? map2D.toArray(new Map2D[0]): getMap2DFromSeries();
	}
	/**
	 * True only when maps have been added explicitly, even if the first series supplies maps of
	 * its own.
	 */
	public boolean isMapActive() {return !map2D.isEmpty();}

	
	public XYSeries[] toArray()
	{
        ArrayList<XYSeries> result = new ArrayList<XYSeries>();
        for (int i=0; i<getSeriesCount(); i++) result.add(getSeries(i));
        return result.toArray(new XYSeries[0]);
    }
	
	public Map2D[] getMap2DFromSeries() 
	{
		XYSeries series = getSeriesCount() > 0 ? getSeries(0): null;
		return (series != null && series instanceof XYDensitySeries) ? ((XYDensitySeries)series).getMap2D(): new Map2D[0];
	}
	
	public XYZObjectItem[] getItems(int series)
	{
		return getItems(getSeries(series));
	}
	
	public static XYZObjectItem[] getItems(XYSeries series)
	{
		ArrayList<XYZObjectItem> list = new ArrayList<XYZObjectItem>();
		for (int j=0; j<series.getItemCount(); j++)
		{
			XYDataItem dataItem = series.getDataItem(j);
			// Items that are not XYZObjectItem are skipped, so the array can be shorter than the
			// item count.
			if (dataItem instanceof XYZObjectItem) list.add((XYZObjectItem)dataItem);
		}
		return list.toArray(new XYZObjectItem[0]);
	}
}
