/*
 * Holds a 2D grid of values, the rectangle it covers, an interpolation setting and a value range.
 * The range is computed once, at construction, and its display scale is narrowed by a
 * contrast-enhancement range. The grid and rectangle passed in are stored by reference, so
 * translate moves the caller's rectangle in place.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.ImProcessor;
import com.quatetec.resultJ.Map2D;
import com.quatetec.resultJ.Range;

import ij.process.ImageProcessor;

import java.awt.geom.Rectangle2D;

public class AbstractMap2D implements Map2D {

	private final Rectangle2D area;
	private final double[][] map;
	private final Range range;
	protected int interpolationMethod;

	public AbstractMap2D(Rectangle2D area, double[][] map) {
		this(area, map, ImageProcessor.NONE);
	}

	public AbstractMap2D(Rectangle2D area, double[][] map,
			int interpolationMethod) {
		this.area = area;
		this.map = map;
		this.interpolationMethod = interpolationMethod;
		// The range is taken from the map as it is now; later edits to the array do not update it.
		this.range = Geometry.range(this.map);
		Range enhance = ImProcessor.getEnhanceContrastRange(this.map, 0.35);
		this.range.setScaleRange(enhance);
	}

	@Override
	public Rectangle2D getArea() {
		return area;
	}

	@Override
	public double[][] getMap() {
		return map;
	}

	public void setInterpolationMethod(int interpolationMethod) {
		this.interpolationMethod = interpolationMethod;
	}

	@Override
	public int getInterpolationMethod() {
		return interpolationMethod;
	}

	@Override
	public Range getRange() {
		return range;
	}

	@Override
	public void translate(double deltaX, double deltaY) {
		// A null area turns translate into a no-op.
		if (area != null) {
			area.setRect(area.getX() + deltaX, area.getY() + deltaY,
					area.getWidth(), area.getHeight());
		}
	}
}
