/*
 * Keeps a shape class's feature switch, read once from the prefixed FEATURE key, together with the
 * whole property set. The FeatureParameter is built from that property set only on the first
 * getParameter call and then reused. setCalibration goes through getParameter, so it also causes
 * that build.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.Property;

import java.io.Serializable;

/**
 * The feature detection of a shape class: whether its cells are searched for features, with the
 * feature settings (the FEATURE_ keys).
 */
public class FeatureSet implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	private final boolean active;
	private final Property properties;
	private FeatureParameter parameter;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	/**
	 * Reads the key after the prefix, e.g. "SHAPE_0_FEATURE".
	 */
	public FeatureSet(Property parameter, String prefix) {
		// A missing key reads as false, so feature search stays off unless the properties turn it
		// on. The prefix is joined as it is: "SHAPE_0_" reads "SHAPE_0_FEATURE".
		active = parameter.getB(prefix + "FEATURE", false);
		properties = parameter;
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	public boolean isActive() {
		return active;
	}

	/**
	 * Gets the feature settings, read when first asked for
	 */
	public FeatureParameter getParameter() {
		// Built on first use only; later calls return the same object, so a calibration set
		// through setCalibration stays on it.
		if (parameter == null) {
			parameter = new FeatureParameter(properties);
		}
		return parameter;
	}

	public void setCalibration(ImCalibration calibration) {
		getParameter().setCalibration(calibration);
	}
}
