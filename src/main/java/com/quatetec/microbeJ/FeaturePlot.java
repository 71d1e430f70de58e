/*
 * Builds an ImageJ Plot of the profiles on a horizontal axis running from 0 to 1. The constructor
 * draws the profiles and the guide lines. Fitted curves and peak arrows are then added by separate
 * calls. The parent cell is only stored here.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.Range;

import ij.gui.Plot;

import java.awt.Color;

/**
 * Debug chart of the profiles of a feature detection, with its peaks as arrows, the fitted curves,
 * the threshold as horizontal lines and the position range as vertical lines.
 */
public class FeaturePlot extends Plot {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	private static final Color[] COLORS = {Color.BLACK, Color.BLUE, Color.GREEN, Color.MAGENTA};

	/**
	 * The cell of the profiles.
	 */
	private Boundary parent;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	/**
	 * Constructor for the FeaturePlot object
	 *
	 * @param x the relative positions of the samples
	 * @param profiles the profiles, one value a sample
	 * @param spline the sampled axis the profiles follow
	 */
	public FeaturePlot(String title, String xLabel, String yLabel, double[] x, double[][] profiles,
		DoublePolygon spline, Range threshold, Range position) {
		super(title, xLabel, yLabel);
		for (int i = 0; i < profiles.length; i++) {
			// Colours repeat every four profiles, so the fifth profile is black again.
			setColor(COLORS[i % COLORS.length]);
			addPoints(x, profiles[i], Plot.LINE);
		}
		Range values = Geometry.range(profiles);
		setColor(Color.GRAY);
		// A threshold line is drawn only when its value falls within the range of the profile
		// values, and it spans the full 0 to 1 width.
		for (double t : new double[]{threshold.min, threshold.max}) {
			if (values.contains(t)) {
				drawLine(0, t, 1, t);
			}
		}
		for (double p : new double[]{position.min, position.max}) {
			// Positions at or beyond 0 or 1 are left undrawn, so a full range adds no vertical
			// lines.
			if (p > 0 && p < 1) {
				drawLine(p, values.min, p, values.max);
			}
		}
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	public void setParent(Boundary parent) {
		this.parent = parent;
	}

	/**
	 * Adds a curve in the polygon's colour and width
	 */
	public void addPolygon(DoublePolygon polygon) {
		setColor(polygon.getColor() != null ? polygon.getColor() : Color.BLACK);
		// Widths below 1 are raised to 1.
		setLineWidth(Math.max(polygon.getStrokeWidth(), 1));
		addPoints(polygon.getXpoints(), polygon.getYpoints(), Plot.LINE);
		// The width is reset afterwards so that later curves and lines are drawn thin.
		setLineWidth(1);
	}

	/**
	 * Adds an arrow from (x1, y1) to (x2, y2) for each peak
	 */
	public void addArrows(double[] x1, double[] y1, double[] x2, double[] y2, Color color) {
		setColor(color);
		// Arrays at the same index describe one arrow, so all four must have the same length.
		drawVectors(x1, y1, x2, y2);
	}
}
