/*
 * Its only additions to Strip are a title and a factory. The factory makes each feature it finds
 * another Constriction.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImPosition;

import ij.gui.Roi;

import java.io.Serializable;

/**
 * A narrowing along the cell, feature type 0: a Strip whose features are Constrictions.
 */
public class Constriction extends Strip implements Serializable {

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public Constriction() {
	}

	public Constriction(String type, Roi roi, ImPosition pos, double ratio, ImCalibration calibration,
		Parameter parameter) {
		super(type, roi, pos, ratio, calibration, parameter);
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	@Override
	public String getTitle() {
		return "Constriction";
	}

	@Override
	public Feature createFeature(int i, Roi roi, ImPosition pos, double value, ImCalibration calibration,
		Parameter parameter) {
		// Ids count up by index, so i = 2 gives "c2", and the found value is passed on as the
		// ratio.
		return new Constriction("c" + i, roi, pos, value, calibration, parameter);
	}
}
