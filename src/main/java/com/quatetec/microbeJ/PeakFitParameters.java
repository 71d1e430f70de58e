/*
 * Reads three peak-fitting settings from a Property once, in the constructor, and keeps them
 * immutable: whether fitting is on, the fit model and the R² floor. isActive exposes the on/off
 * flag, while type and rMin are public final fields.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.Property;

import java.io.Serializable;

/**
 * Peak fitting options of a feature detection: the peaks found are replaced by Gaussian fits.
 */
public class PeakFitParameters implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	private final boolean active;

	/**
	 * Fit model, as PeakFit modes; above 0 the multi-peak model is tried as well.
	 */
	public final int type;

	/**
	 * The fitted position replaces the peak's only when the fit's R² is above it.
	 */
	public final double rMin;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public PeakFitParameters(Property parameter) {
		// Each key falls back to a default, so a Property without these keys gives fitting off,
		// model 0 and an R² floor of 0.5.
		active = parameter.getB("FEATURE_PEAKFIT", false);
		type = parameter.getI("FEATURE_PEAKFIT_TYPE", 0);
		rMin = parameter.getD("FEATURE_PEAKFIT_RMIN", 0.5);
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	public boolean isActive() {
		return active;
	}
}
