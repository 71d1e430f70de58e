/*
 * Reads the drawing settings for a particle's outline, its peak and its rejected state from
 * prefixed property keys.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.DisplayItem;
import com.quatetec.resultJ.Property;

import java.awt.Color;
import java.io.Serializable;

/**
 * How the elements of a particle are drawn on the overlay.
 */
public class Display implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public final DisplayItem boundary;
	public final DisplayItem peak;
	public final DisplayItem rejected;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	/**
	 * Reads the keys of the items after the prefix, e.g. "SHAPE_0_DISPLAY_BOUNDARY_COLOR".
	 */
	public Display(Property parameter, String prefix) {
		// Each item reads keys starting with its own name and falls back to the given flag and
		// colour: yellow for the outline, magenta for peaks and red for rejected objects.
		boundary = new DisplayItem(parameter, prefix + "DISPLAY_BOUNDARY", true, Color.YELLOW);
		peak = new DisplayItem(parameter, prefix + "DISPLAY_PEAK", true, Color.MAGENTA);
		rejected = new DisplayItem(parameter, prefix + "DISPLAY_REJECTED", true, Color.RED);
	}
}
