/*
 * Specializes the box plot for contour shapes. Each category's data becomes a ContourShape
 * statistic, and its polygon, straightened or not by shapeMode, supplies the distances whose
 * summary fills the box. When channels are active, one Map2D per selected channel is attached to
 * the ShapeItem. Each channel's scale axis gets its own lookup table, and a ShapeBoxRenderer draws
 * each series.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.CellPolygon;
import com.quatetec.resultJ.ContourShape;
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.ListOfScaleAxis;
import com.quatetec.resultJ.Map2D;
import com.quatetec.resultJ.PaintScaleAxis;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;
import com.quatetec.resultJ.ShapeItem;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.statistics.BoxAndWhiskerItem;

public class BoxShape extends BoxAndWhisker implements Serializable {
	public static String[] FIELDS = { "ShapePlot", "", "Data", "Categories",
			"Series", "Grid", "Criteria", "Legend", "Colors", "", "", "",
			"", "", "", "", "Channels" };
	public static String[] CHECKBOXES = { "Box", "GridSeries", "Straighten"};
	public static boolean[] CHECKBOXES_DEFAULT = { true, true, true };
	public static String ICON = "BoxShape_icon";

	public static final int CATEGORY = 2;
	public transient JFreeChart chart;
	private int shapeMode = 0;

	private static final long serialVersionUID = 1L;

	public BoxShape(Property parameters) {
		this(null, parameters);
	}

	public BoxShape(Result result, Property parameters) {
		super(result, parameters);
		// shapeMode is fixed at construction, 0 when Straighten is on and 1 otherwise; in getItem
		// it picks both the polygon and the channel maps.
		shapeMode = isActive("Straighten") ? 0 : 1;
	}

	@Override
	public ResultChart duplicate() {
		return new BoxShape(result, parameters);
	}

	@Override
	public BoxAndWhiskerItem getItem(Object[] data) {
		ContourShape shape = ContourShape.getContourStat(
				16, ContourShape.toContourShape(data));
		CellPolygon poly1 = shape.getPolygon(shapeMode);
		// The error polygon is used when there is one, and the plain polygon otherwise; with
		// neither, the distances are empty.
		DoublePolygon poly2 = poly1 != null ? poly1.getErrorPolygon() : null;
		poly2 = poly2 != null? poly2: poly1;
		// The distances are the y coordinates of the first npoints vertices only.
		float[] distances = poly2 != null ? Arrays.copyOf(poly2.ypoints, poly2.npoints) : new float[0];
		double mean = Geometry.mean(distances);
		double median = Geometry.median(distances);
		double Q1 = Geometry.lowerQuartile(distances);
		double Q3 = Geometry.higherQuartile(distances);
		// Min and max fall back to 0 when there are no distances.
		double regularMin = distances.length > 0 ? Geometry.min(distances)
				: 0;
		double regularMax = distances.length > 0 ? Geometry.max(distances)
				: 0;
		// The outlier bounds equal the regular range and the outlier list is null, so the item
		// reports nothing beyond the whiskers.
		double outlierMin = regularMin;
		double outlierMax = regularMax;
		Map2D[] maps;
		if (isChannelActive()) {
			maps = new Map2D[channels.length];
			for (int i = 0; i < channels.length; i++) {
				// channels holds 1-based numbers, so channel 1 reads map index 0 of the shape.
				maps[i] = shape.getMap2D(shapeMode, channels[i] - 1);
			}
		} else {
			maps = new Map2D[0];
		}
		return new ShapeItem(shape, maps, mean, median, Q1, Q3, regularMin,
				regularMax, outlierMin, outlierMax, null);
	}

	public void setDefaultScaleAxes(ListOfScaleAxis axes) {
		if (isChannelActive()) {
			// With several channels, each axis gets a copy of the parameters with its own LUT; for
			// example, the second channel uses green and is titled Intensity_ch plus its channel
			// number. A single channel shares the parameters unchanged and is titled Intensity.
			if (channels.length > 1) {
				for (int i = 0; i < channels.length; i++) {
					Property properties =  parameters.duplicate();
					properties.set("SCALE_LUT", getDefaultLut(i));
					axes.set(i, new PaintScaleAxis("Intensity_ch"
							+ channels[i], this, properties));
				}
			} else {
				axes.set(0,
						new PaintScaleAxis("Intensity", this, parameters));
			}
			axes.setActive(true);
		}
	}

	public CategoryItemRenderer getRenderer() {
		return new ShapeBoxRenderer(shapeMode, isActive("IQR"), isActive("Filled"),
				new Color(0, 0, 0), 3.0, 20);
	}

	public String getDefaultLut() {
		return "fire";
	}

	public String getDefaultLut(int channel) {
		// Channels past the third fall back to grays.
		switch (channel) {
		case 0: return "red";
		case 1: return "green";
		case 2: return "cyan";
		default : return "grays";
		}
	}

	public boolean isGridSeriesActive() {
		return isActive("GridSeries");
	}
}
