/*
 * Holds one outline roi with the image position and calibration it came from, plus the particle it
 * was split from and a shape class index, both set later through setters. getArea turns the pixel
 * count from getPixelCount into calibrated units. update swaps the outline while keeping an
 * edge-touching contour flagged as on edge. getSmoothedRoi is a static helper that resamples an
 * area outline into a new polygon.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ContourRoi;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImPosition;

import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.process.FloatPolygon;
import ij.process.ImageProcessor;

import java.io.Serializable;

/**
 * A contour found in a mask, before it becomes a particle.
 */
public class Shape implements Serializable
{
	public Roi roi;
	public final ImPosition position;
	public final ImCalibration calibration;
	public Particle ancestor;
	public int shapeIndex;

	private static final long serialVersionUID = 1L;

	public Shape(Roi roi, ImPosition position, ImCalibration calibration)
	{
		this.roi = roi;
		this.position = position;
		this.calibration = calibration;
	}

	/**
	 * The area inside the contour, calibrated when a calibration is set.
	 */
	public double getArea()
	{
		double pixels = getPixelCount(roi);
		if (calibration == null) return pixels;
		// The calibrated length of one pixel is squared for an area: 10 pixels with a unit of 0.5
		// give 10 × 0.25 = 2.5.
		double unit = calibration.getDistance(1.0);
		return pixels * unit * unit;
	}

	/**
	 * The number of pixels inside an area roi; 0 for a line.
	 */
	public static int getPixelCount(Roi roi)
	{
		if ((roi == null) || !roi.isArea()) return 0;
		ImageProcessor mask = roi.getMask();
		// A plain rectangle has no mask, so every pixel of its bounds counts: a 4 by 5 rectangle
		// gives 20.
		if (mask == null) return roi.getBounds().width * roi.getBounds().height;
		int count = 0;
		// Non-zero mask pixels are the ones inside the outline.
		for (int i = 0; i < mask.getPixelCount(); i++) if (mask.get(i) != 0) count++;
		return count;
	}

	public boolean isPolyLine()
	{
		return roi.isLine();
	}

	/**
	 * True when the contour touches the border of the mask it was found in.
	 */
	public boolean isOnEdge()
	{
		return (roi instanceof ContourRoi) && ((ContourRoi)roi).isOnEdge();
	}

	public Roi getRoi()
	{
		return roi;
	}

	/**
	 * Replaces the outline; a contour keeps its edge flag.
	 */
	public void update(Roi roi)
	{
		// The new outline is rebuilt as a ContourRoi with its edge flag set, since a plain roi
		// would make isOnEdge return false from then on.
		if (isOnEdge() && (roi != null)) roi = new ContourRoi(roi.getFloatPolygon(), Roi.POLYGON, true);
		this.roi = roi;
	}

	/**
	 * The particle this contour was split from, or null.
	 */
	public void setAncestor(Particle ancestor)
	{
		this.ancestor = ancestor;
	}

	/**
	 * The index of the shape class this contour is tested against.
	 */
	public void setShapeIndex(int shapeIndex)
	{
		this.shapeIndex = shapeIndex;
	}

	/**
	 * The outline resampled every interval pixels, with the points averaged by three; with spline,
	 * fitted with a spline.
	 *
	 * @param roi the outline
	 * @param filter the shape class of the particle
	 * @param interval the distance between points
	 * @param spline fits a spline
	 * @return the smoothed outline, or the roi itself if it is not an area
	 */
	public static Roi getSmoothedRoi(Roi roi, ShapeFilter filter, int interval, boolean spline)
	{
		// Null, non-area and rectangle rois come back unchanged.
		if ((roi == null) || !roi.isArea() || (roi.getType() == Roi.RECTANGLE)) return roi;
		// Points are placed interval pixels apart along the outline.
		FloatPolygon p = roi.getInterpolatedPolygon(interval, true);
		PolygonRoi smoothed = new PolygonRoi(p, Roi.POLYGON);
		if (spline) smoothed.fitSpline();
		// The new polygon would otherwise lose the channel, slice and frame of the source roi.
		smoothed.setPosition(roi.getCPosition(), roi.getZPosition(), roi.getTPosition());
		return smoothed;
	}
}
