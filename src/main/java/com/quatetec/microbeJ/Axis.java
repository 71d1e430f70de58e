/*
 * Measures a cell along its medial axis. Lengths come from the main polyline. Widths come from
 * lines across the cell at each sampled axis point: a perpendicular ray is cast to each side and
 * clipped at the cell outline. The outline is taken from the parent particle on first use and
 * cached. The optional centre is set from outside and only stored here.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.FloatPoint;
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImPosition;

import ij.gui.Roi;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The medial axis of a cell, one or more polylines from pole to pole, with the widths of the cell
 * across it. Lengths and widths are in pixels unless a calibration is given.
 */
public class Axis implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	private final Particle parent;
	private final DoublePolygon[] polygons;
	/**
	 * Transient, so after deserialization it is null and is rebuilt from the parent by
	 * getBoundary.
	 */
	private transient DoublePolygon boundary;
	private FloatPoint center;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	/**
	 * Constructor for the Axis object
	 *
	 * @param parent the cell
	 * @param polygons the axis polylines, the main one first
	 */
	public Axis(Particle parent, DoublePolygon... polygons) {
		this.parent = parent;
		this.polygons = polygons;
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	/**
	 * Gets the axis polyline of index i, or null when there is none
	 */
	public DoublePolygon get(int i) {
		// An out-of-range index gives null. getLength, getWidth and getMaxWidth use get(0)
		// directly, so they need at least one polyline.
		return i >= 0 && i < polygons.length ? polygons[i] : null;
	}

	public Boundary getParent() {
		return parent;
	}

	public Roi getParentRoi() {
		return parent.roi;
	}

	public ImPosition getImPosition() {
		return parent.position;
	}

	/**
	 * Gets the channel the cell was detected in
	 */
	public int getChannel() {
		// A cell without a position reports channel 0.
		return parent.position != null ? parent.position.getChannel() : 0;
	}

	/**
	 * Gets the outline of the cell
	 */
	public DoublePolygon getBoundary() {
		if (boundary == null) {
			boundary = parent.getPolygon();
		}
		return boundary;
	}

	public void setCenter(FloatPoint center) {
		this.center = center;
	}

	public FloatPoint getCenter() {
		return center;
	}

	/**
	 * Gets the length of the main axis
	 */
	public double getLength() {
		// The length is taken along the main polyline only; any further polylines do not count.
		return get(0).getLength(false);
	}

	/**
	 * Gets the mean width of the cell across the main axis
	 */
	public double getWidth() {
		// The main axis is first resampled by fitSplineForStraightening(1), so the mean is taken
		// over that resampled axis rather than the raw vertices.
		return Geometry.mean(Geometry.removeNullValues(getWidths(get(0).fitSplineForStraightening(1), null, false)));
	}

	/**
	 * Gets the largest width of the cell across the main axis
	 */
	public double getMaxWidth() {
		return Geometry.max(Geometry.removeNullValues(getWidths(get(0).fitSplineForStraightening(1), null, false)));
	}

	/**
	 * Gets the widths of the cell across the polyline, one a point; NaN where the line across
	 * does not meet the outline on both sides
	 *
	 * @param polygon the polyline, usually the sampled axis
	 * @param calibrated converts the widths with the calibration
	 */
	public double[] getWidths(DoublePolygon polygon, ImCalibration calibration, boolean calibrated) {
		double[] widths = new double[polygon.npoints];
		for (int i = 0; i < widths.length; i++) {
			DoublePolygon side = getTransversal(polygon, i);
			// A line across has three points only when both sides met the outline; otherwise the
			// width is NaN.
			widths[i] = side.npoints == 3 ? side.getLength(false) : Double.NaN;
			if (calibrated) {
				// When calibrated is true, calibration must not be null.
				widths[i] = calibration.getDistance(widths[i]);
			}
		}
		return widths;
	}

	/**
	 * Gets the line across the cell at a relative position along the polyline: from the outline
	 * through the polyline's point to the outline on the other side
	 *
	 * @param relativePosition from 0 at the first point to 1 at the last, by length
	 * @param polygon the polyline, usually the sampled axis
	 * @return the three points, or only the polyline's point when the outline is not met on both
	 * sides
	 */
	public DoublePolygon getTranservalAxisRel(double relativePosition, DoublePolygon polygon) {
		// The cumulated distance at the last point is the full length. For example, with d = {0,
		// 2, 5, 10} and a relative position of 0.5, the target is 5 and point 2 is chosen.
		double[] d = polygon.getCumulatedDistance();
		double target = relativePosition * d[d.length - 1];
		int index = 0;
		for (int i = 1; i < d.length; i++) {
			// The strict comparison keeps the earlier point on a tie.
			if (Math.abs(d[i] - target) < Math.abs(d[index] - target)) {
				index = i;
			}
		}
		return getTransversal(polygon, index);
	}

	private DoublePolygon getTransversal(DoublePolygon polygon, int i) {
		// The direction comes from the neighbours on either side, clamped at the ends, so the
		// first and last points use a one-sided difference.
		int i0 = Math.max(i - 1, 0);
		int i1 = Math.min(i + 1, polygon.npoints - 1);
		double tx = polygon.xpoints[i1] - polygon.xpoints[i0];
		double ty = polygon.ypoints[i1] - polygon.ypoints[i0];
		double norm = Math.hypot(tx, ty);
		FloatPoint p = polygon.getPoint(i);
		DoublePolygon side = new DoublePolygon(Roi.POLYLINE);
		if (norm > 0) {
			DoublePolygon outline = getBoundary();
			Rectangle2D bounds = parent.roi.getFloatBounds();
			// The ray is scaled so its length equals the width plus the height of the cell's
			// bounds, which always reaches past the outline. For example, tangent (3, 4) with
			// 20x10 bounds gives a reach of 6 and rays of length 30.
			double reach = (bounds.getWidth() + bounds.getHeight()) / norm;
			// (-ty, tx) and (ty, -tx) are the two normals of the tangent, one on each side of the
			// axis.
			FloatPoint e1 = getCrossing(p, -ty * reach, tx * reach, outline);
			FloatPoint e2 = getCrossing(p, ty * reach, -tx * reach, outline);
			if (e1 != null && e2 != null) {
				side.addPoint(e1);
				side.addPoint(p);
				side.addPoint(e2);
				return side;
			}
		}
		// When the neighbours coincide (the norm is 0) or a side misses the outline, the result
		// holds only the axis point.
		side.addPoint(p);
		return side;
	}

	/**
	 * Where the ray from p along (dx, dy) first meets the outline, or null when it does not
	 */
	static FloatPoint getCrossing(FloatPoint p, double dx, double dy, DoublePolygon outline) {
		DoublePolygon ray = new DoublePolygon(Roi.POLYLINE);
		ray.addPoint(p);
		ray.addPoint(p.x + dx, p.y + dy);
		DoublePolygon crossings = ray.getIntersection(outline);
		// The first point that getIntersection lists is taken, and null is returned when there are
		// no crossings.
		return crossings.npoints > 0 ? crossings.getPoint(0) : null;
	}
}
