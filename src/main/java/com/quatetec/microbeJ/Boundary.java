/*
 * Defines the measurements any outline must supply. An Axis reports its parent through this type,
 * and FeaturePlot keeps one for its profiles.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.DoublePolygon;

/**
 * An outline with its measures: the parent of an axis, and what attributes are tested on.
 */
public interface Boundary {

	double getArea();

	double getWidth();

	double getLength();

	double getIntensity();

	double getZscore();

	DoublePolygon getPolygon();

	/**
	 * The outline smoothed over n pixels
	 */
	DoublePolygon getProfile(int n);
}
