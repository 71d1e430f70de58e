/*
 * Reads and holds a cell association setting from a Property, using keys that may carry a prefix.
 * The same class serves the plain settings and the chain settings; ChainParameter passes in the
 * "CHAIN_" prefix.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.Property;

import java.io.Serializable;

/**
 * How detected objects are associated with their parent cell.
 */
public class Association implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	private final boolean setCenter;
	private final boolean displayed;
	/** How associated particles are listed: 1 lists a chain's members instead of the chain. */
	public final int resultMode;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public Association(Property parameter) {
		// With an empty prefix the keys are read without a prefix, for example
		// "ASSOCIATION_SET_CENTER".
		this(parameter, "");
	}

	/**
	 * Reads the keys after the prefix, e.g. "SHAPE_0_CHAIN_ASSOCIATION_RESULT_MODE".
	 */
	public Association(Property parameter, String prefix) {
		// Each key falls back to a default when it is missing: false for set centre, false for
		// display and 0 for result mode, so particles are listed as they are unless mode 1 is set.
		setCenter = parameter.getB(prefix + "ASSOCIATION_SET_CENTER", false);
		displayed = parameter.getB(prefix + "ASSOCIATION_DISPLAY", false);
		resultMode = parameter.getI(prefix + "ASSOCIATION_RESULT_MODE", 0);
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	/**
	 * True when the best feature found becomes the centre of its cell's axis.
	 */
	public boolean isSetCenterActive() {
		return setCenter;
	}

	/**
	 * True when the association settings are shown with the detection settings.
	 */
	public boolean isDisplayed() {
		return displayed;
	}
}
