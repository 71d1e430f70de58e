/*
 * Reads every setting of one shape class from a Property once, under keys prefixed with
 * "SHAPE_<index>_", into public ranges and flags and into nested Display, ChainParameter and
 * FeatureSet objects that take the same prefix. The ranges bound area, width, length, intensity,
 * z-score, ratio and relative position. setImage passes the detection image's calibration to an
 * active feature set, and it returns this so it can be chained after the constructor.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Range;

import java.io.Serializable;

/**
 * The acceptance ranges and display settings of one shape class.
 */
public class ShapeFilter implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public Range area, width, length, intensity, zscore, ratio, relativePosition;
	public Display display;
	public boolean active;
	/** The shape mode of the particles: 4 makes filaments. */
	public int mode;
	public boolean axisCorrection;
	public boolean convexHull;
	public boolean segmentation;
	public ChainParameter chain;
	public FeatureSet feature;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	/**
	 * Reads the filter of shape index, from keys such as "SHAPE_0_MIN_AREA" and "SHAPE_0_MAX_AREA".
	 * The ranges accept everything by default, relative positions from 0 to 1.
	 */
	public ShapeFilter(Property parameter, int index) {
		// With index 2 the keys become "SHAPE_2_MIN_AREA", "SHAPE_2_MODE" and so on, so each class
		// keeps its own settings in one shared Property.
		String key = "SHAPE_" + index + "_";
		// Area, width and length default to 0 up to Double.MAX_VALUE, so missing keys reject only
		// negative sizes, while intensity, z-score and ratio accept negative values as well.
		area = parameter.getRange(key + "MIN_AREA", key + "MAX_AREA", 0, Double.MAX_VALUE);
		width = parameter.getRange(key + "MIN_WIDTH", key + "MAX_WIDTH", 0, Double.MAX_VALUE);
		length = parameter.getRange(key + "MIN_LENGTH", key + "MAX_LENGTH", 0, Double.MAX_VALUE);
		intensity = parameter.getRange(key + "MIN_INTENSITY", key + "MAX_INTENSITY", -Double.MAX_VALUE, Double.MAX_VALUE);
		zscore = parameter.getRange(key + "MIN_ZSCORE", key + "MAX_ZSCORE", -Double.MAX_VALUE, Double.MAX_VALUE);
		ratio = parameter.getRange(key + "MIN_RATIO", key + "MAX_RATIO", -Double.MAX_VALUE, Double.MAX_VALUE);
		relativePosition = parameter.getRange(key + "MIN_POSITION", key + "MAX_POSITION", 0, 1);
		// Display, ChainParameter and FeatureSet are given the same prefix, so their settings
		// follow the index too.
		display = new Display(parameter, key);
		// the first filter is active unless told otherwise
		active = parameter.getB(key + "ACTIVE", index == 0);
		// Without a MODE key the class takes ListOfBacteria.DEFAULT_MODE.
		mode = parameter.getI(key + "MODE", ListOfBacteria.DEFAULT_MODE);
		axisCorrection = parameter.getB(key + "AXIS_CORRECTION", false);
		convexHull = parameter.getB(key + "CONVEX_HULL", false);
		segmentation = parameter.getB(key + "SEGMENTATION", false);
		chain = new ChainParameter(parameter, key);
		feature = new FeatureSet(parameter, key);
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	public boolean isActive() {
		return active;
	}

	/**
	 * Sets the image the particles are detected in: its calibration becomes the calibration of
	 * the features
	 */
	public ShapeFilter setImage(ImPlus image) {
		// A null image or an inactive feature set leaves the feature calibration as it was.
		if (image != null && feature.isActive()) {
			feature.setCalibration(image.getCalibration());
		}
		return this;
	}

	/**
	 * True when the outline is replaced by its convex hull, the outline itself kept as the inner
	 * roi.
	 */
	public boolean isConvexHullActive() {
		return convexHull;
	}

	/**
	 * True when the objects are chains of attached cells.
	 */
	public boolean isChainActive() {
		// Delegates to the nested chain parameters; this class keeps no flag of its own for
		// chains.
		return chain.active;
	}

	/**
	 * True when the rejected objects are split into parts tested again.
	 */
	public boolean isSegmentationActive() {
		return segmentation;
	}
}
