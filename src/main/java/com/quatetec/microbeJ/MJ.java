/*
 * Thin static wrappers over RJ and ImageJ's IJ, for icons, debug plots, Escape polling and log
 * warnings.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.RJ;

import ij.IJ;

import javax.swing.ImageIcon;

/**
 * Static services of the detection code.
 */
public class MJ {

	/**
	 * Icon of the jar's icons folder, as RJ.getIcon
	 */
	public static ImageIcon getIcon(String name) {
		return RJ.getIcon(name);
	}

	/**
	 * Shows a debug chart of a feature detection
	 */
	public static void addDebugItems(FeaturePlot plot) {
		plot.show();
	}

	/**
	 * True when the user pressed Escape to stop the detection.
	 */
	public static boolean escapePressed() {
		return IJ.escapePressed();
	}

	/**
	 * Writes a warning to the log window, without stopping the detection.
	 */
	public static void showWarning(String message) {
		// Only logs, so the caller carries on; the message is prefixed with "Warning: ".
		IJ.log("Warning: " + message);
	}
}
