/*
 * Builds a cell from a region of interest and measures it. The area is converted from the pixel
 * count. Where the region is an area, an axis is set through the two poles, which are found from
 * the second moments of the mask pixels. Categories come either from a plain index or by testing
 * shape filters in order. A chain is split into member cells, and each member is measured and
 * linked back to this cell as its parent.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImChannel;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.ListOfRoi;
import com.quatetec.resultJ.value.Signal;

import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * A detected cell, measured from its outline: area, and the length and width along a straight axis,
 * the major axis of the outline from pole to pole.
 */
public class Bacteria extends Particle implements Serializable
{
	/** The shape mode of its shape class. */
	public final int mode;

	private static final long serialVersionUID = 1L;

	/**
	 * A cell made of another particle, keeping its name, category and intensity.
	 */
	public Bacteria(int mode, Particle particle)
	{
		// The source particle's type becomes the id, so the cell keeps its name.
		this(mode, particle.type, particle, particle.parameter);
	}

	public Bacteria(int mode, String id, Particle particle, Parameter parameter)
	{
		this(mode, id, particle.roi, particle.position, particle.calibration, parameter);
		category = particle.category;
		accepted = particle.accepted;
		intensity = particle.intensity;
		zscore = particle.zscore;
		channels = particle.channels;
		// This runs again because the intensity and category were copied after the delegated
		// constructor had already updated the shape properties.
		updateShapeProperty();
	}

	/**
	 * A cell of a contour found in a mask; its category is the shape class it is tested against.
	 */
	public Bacteria(int mode, String id, Shape shape, Parameter parameter)
	{
		this(mode, id, shape.getRoi(), shape.position, shape.calibration, parameter);
		category = shape.shapeIndex;
		// The shape's ancestor is recorded as the parent; a null ancestor is skipped by
		// Affiliation.add.
		affiliation.add(Affiliation.PARENT, shape.ancestor);
	}

	public Bacteria(int mode, String id, Roi roi, ImPosition position, ImCalibration calibration, Parameter parameter)
	{
		super(-1, id, roi, position, calibration, parameter);
		this.mode = mode;
		// The pixel count is converted twice because the scale applies once per dimension. With a
		// distance scale of 0.1, for example, 100 pixels give an area of 1.0.
		area = this.calibration.getDistance(this.calibration.getDistance(Shape.getPixelCount(roi)));
		if (roi.isArea())
		{
			DoublePolygon poles = getPoles();
			// No axis is set when the major axis does not meet the outline in at least two points.
			if (poles.npoints == 2) setAxis(poles);
		}
		updateShapeProperty();
	}

	/**
	 * Where the major axis of the outline (the long axis of its second moments, through its
	 * centroid) meets the outline: the two poles, or fewer points when the outline is not met.
	 */
	private DoublePolygon getPoles()
	{
		ImageProcessor mask = roi.getMask();
		Rectangle r = roi.getBounds();
		double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
		for (int y = 0; y < r.height; y++)
		{
			for (int x = 0; x < r.width; x++)
			{
				// A null mask means a rectangular region, so every pixel in its bounds counts.
				if ((mask != null) && (mask.get(x, y) == 0)) continue;
				// Pixel centres are used, hence the offset of 0.5.
				double px = r.x + x + 0.5, py = r.y + y + 0.5;
				n++;
				sx += px;
				sy += py;
				sxx += px * px;
				syy += py * py;
				sxy += px * py;
			}
		}
		double cx = sx / n, cy = sy / n;
		// This is the orientation of the principal axis of the covariance. A horizontal 10x2
		// block, for example, has zero covariance and a larger x variance, so the angle is 0.
		double angle = 0.5 * Math.atan2(2 * (sxy / n - cx * cy), (sxx / n - cx * cx) - (syy / n - cy * cy));
		// A half-length of width plus height puts both ends of the line outside the outline.
		double reach = r.width + r.height;
		DoublePolygon line = new DoublePolygon(Roi.POLYLINE);
		line.addPoint(cx - reach * Math.cos(angle), cy - reach * Math.sin(angle));
		line.addPoint(cx + reach * Math.cos(angle), cy + reach * Math.sin(angle));
		DoublePolygon crossings = line.getIntersection(getPolygon());
		DoublePolygon poles = new DoublePolygon(Roi.POLYLINE);
		if (crossings.npoints >= 2)
		{
			poles.addPoint(crossings.getPoint(0));
			// Only the first and last crossings are kept, so a concave outline met several times
			// still gives two poles.
			poles.addPoint(crossings.getPoint(crossings.npoints - 1));
		}
		return poles;
	}

	@Override
	public String getTitle()
	{
		return "Bacteria";
	}

	/**
	 * Sets the shape class without a filter test: category 0 is given to the objects rejected
	 * before any test (on the edges, out of the area range), which are not accepted.
	 */
	public void setCategory(int category)
	{
		this.category = category;
		accepted = category > 0;
	}

	/**
	 * Tests the active shape filters in order and takes the class of the first one accepting the
	 * cell; a cell no filter accepts gets the first active class and is rejected.
	 */
	public void setCategory(ShapeFilter[] shapes)
	{
		int first = -1;
		for (int i = 0; i < shapes.length; i++)
		{
			if (!shapes[i].isActive()) continue;
			if (first < 0) first = i;
			setCategory(i, shapes);
			if (accepted) return;
		}
		// When no filter accepts the cell, the first active class is tested again so the category
		// and rejection come from it. With no active filter, class 0 is used.
		setCategory(Math.max(first, 0), shapes);
	}

	public void setIntensity(ImageProcessor ip)
	{
		setIntensity(ip, (Signal)null);
		// The shape properties are refreshed so they include the new intensity.
		updateShapeProperty();
	}

	/**
	 * Splits the chain at its constrictions into its cells, listed as its members: each one is
	 * measured in the channel and takes the chain's category.
	 *
	 * @param channel the channel the cells are measured in
	 * @param channels the channel processors
	 * @param filter the shape class of the chain, whose mode the cells take
	 * @param darkBackground the cells are brighter than the background
	 */
	public void setChain(int channel, ImChannel channels, ShapeFilter filter, boolean darkBackground)
	{
		ImageProcessor ip = channels != null ? channels.getProcessor(channel) : null;
		Rectangle r = roi.getBounds();
		// Without a processor, the mask is sized just past the cell's bounds so that it still
		// covers the cell.
		ImageProcessor mask = ip != null ? getSplitMask(ip.getWidth(), ip.getHeight()) : getSplitMask(r.x + r.width + 1, r.y + r.height + 1);
		Roi[] parts = ListOfRoi.translate(ListOfRoi.getContourRoi(mask, false, true), 0, 0, 1, position);
		// Members are cleared first, so running this again replaces the previous split instead of
		// adding to it.
		affiliation.getList(Affiliation.MEMBER).clear();
		for (Roi part : parts)
		{
			// Ids count up from the chain's type, for example "b3-1" and "b3-2", because the size
			// is read before each add.
			Bacteria member = new Bacteria(filter.mode, type + "-" + (affiliation.getList(Affiliation.MEMBER).size() + 1), part, position, calibration, parameter);
			member.setIntensity(ip);
			member.setChannel(channels);
			member.category = category;
			member.accepted = accepted;
			member.affiliation.add(Affiliation.PARENT, this);
			affiliation.add(Affiliation.MEMBER, member);
		}
		setProperty("MEMBERS", parts.length);
	}
}
