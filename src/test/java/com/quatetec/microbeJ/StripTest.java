/*
 * Runs FeatureParameter.getFeatures on synthetic channels to check the detection of strips,
 * constrictions and narrowings along a straight axis. bands builds each channel as a background
 * plus vertical Gaussian bands, constant along y. axis gives every cell the same horizontal axis,
 * and the particle on that axis carries the parameter under test. The parameter helper puts type 1
 * and source Channel 1 before the caller's pairs, so a test changes the type or source by passing
 * that key again. The tests cover the order and measures of the strips, inverted mode, threshold
 * and position ranges, the width and length sources, peak fitting, and axis recentring with filter
 * rejection.
 */
package com.quatetec.microbeJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetec.microbeJ.value.LongitudinalPositionValue;
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.FloatPoint;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImChannel;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.value.PeakFitValue;

import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.process.FloatPolygon;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;

/**
 * Features found along a made cell: a 100 x 20 pixel rod from x 20 to 120, its axis from x 22 to
 * 118 at y 30, so that a band at x lies at the relative position (x - 22) / 96.
 */
public class StripTest {

	/**
	 * Builds a closed polygon from alternating x and y values; with an odd count, the integer
	 * division drops the last value.
	 */
	private static PolygonRoi polygon(double... xy) {
		float[] x = new float[xy.length / 2], y = new float[xy.length / 2];
		for (int i = 0; i < x.length; i++) {
			x[i] = (float) xy[2 * i];
			y[i] = (float) xy[2 * i + 1];
		}
		return new PolygonRoi(new FloatPolygon(x, y), Roi.POLYGON);
	}

	/**
	 * The rectangle from the class comment, with square corners.
	 */
	private static final PolygonRoi ROD = polygon(20, 20, 120, 20, 120, 40, 20, 40);

	/**
	 * Vertical bands on a background of 10: each band is an amplitude, a centre x and a sigma.
	 */
	private static ImChannel bands(double background, double... bands) {
		FloatProcessor fp = new FloatProcessor(140, 60);
		for (int x = 0; x < 140; x++) {
			double v = background;
			for (int b = 0; b < bands.length; b += 3) {
				// Each band adds amplitude * exp(-((x - centre) / sigma)^2 / 2), and a negative
				// amplitude makes a dark band. For example, amplitude 100 with sigma 2 adds 100 at
				// the centre and about 61 two pixels away.
				v += bands[b] * Math.exp(-Math.pow((x - bands[b + 1]) / bands[b + 2], 2) / 2);
			}
			for (int y = 0; y < 60; y++) {
				fp.setf(x, y, (float) v);
			}
		}
		// The single processor is channel 0, which the sources call Channel 1.
		return new ImChannel(0, new ImageProcessor[]{fp});
	}

	private static FeatureParameter parameter(Object... keyValues) {
		return FeatureParameterTest.parameter(ArrayUtils.addAll(new Object[]{"FEATURE_TYPE", 1, "FEATURE_SOURCE", "Channel 1"}, keyValues));
	}

	/**
	 * Package-private so that FeatureParameterTest can reuse it. The axis is always the line from
	 * 22 to 118 at y 30, whatever the cell's outline.
	 */
	static Axis axis(Roi cell, FeatureParameter parameter) {
		DoublePolygon line = new DoublePolygon(Roi.POLYLINE);
		line.addPoint(22, 30);
		line.addPoint(118, 30);
		return new Axis(new Particle(1, "cell", cell, new ImPosition(0, 0, 0, 0), null, parameter), line);
	}

	private static Feature[] features(FeatureParameter parameter, ImChannel channel) {
		return parameter.getFeatures(channel, axis(ROD, parameter));
	}

	@Test
	public void stripsAreTheBrightBandsAcrossTheAxis() {
		FeatureParameter parameter = parameter();
		parameter.setCalibration(new ImCalibration(0.1, "micron"));
		// Sets up a band of 100 at x 45 and one of 50 at x 95, both with sigma 2, at 0.1 micron a
		// pixel.
		Feature[] features = features(parameter, bands(10, 100, 45, 2, 50, 95, 2));

		// In ascending order of their profile value: the dimmer band first.
		assertEquals(2, features.length);
		assertTrue(features[0] instanceof Strip);
		assertEquals((95 - 22) / 96.0, features[0].getRelativePosition(), 0.01);
		assertEquals((45 - 22) / 96.0, features[1].getRelativePosition(), 0.01);
		// Both values are band peaks on the channel: 50 + 10 for the dimmer band and 100 + 10 for
		// the brighter.
		assertEquals(60, features[0].getRatio(), 3);
		assertEquals(110, features[1].getIntensity(), 1);
		// The side runs across the cell through its crossing with the axis, the centre.
		DoublePolygon side = new DoublePolygon(features[1].getRoi());
		// The side has three points: two ends on the rod's top and bottom, 20 apart, and its
		// crossing with the axis in between, which is the centre.
		assertEquals(3, side.npoints);
		assertEquals(20, side.getLength(false), 0.01);
		// Here the width equals the band's sigma of 2.
		assertEquals(2.0, features[1].getWidth(), 1e-3);
		assertEquals(30, features[1].getCenter().y, 1e-3);
		assertEquals(side.xpoints[1], features[1].getCenter().x, 1e-3);
		// The position and width are also stored in the properties, with the position wrapped in a
		// LongitudinalPositionValue.
		assertEquals(features[1].getRelativePosition(),
			((LongitudinalPositionValue) features[1].properties.get("RELATIVE_POSITION", null)).position, 1e-9);
		assertEquals(2.0, (Double) features[1].properties.get("WIDTH", null), 1e-3);
		// The z-score is against the whole cell, and both pass the default filter.
		assertTrue(features[1].getZscore() > features[0].getZscore());
		assertTrue(features[0].isAccepted() && features[1].isAccepted());
	}

	@Test
	public void invertedModeFindsTheDarkBands() {
		// Dark bands 80 deep on a level of 100, at x 40 and x 80.
		ImChannel dark = bands(100, -80, 40, 2, -80, 80, 2);
		Feature[] features = features(parameter("FEATURE_MODE_LABEL", "Inverted"), dark);
		assertEquals(2, features.length);
		assertEquals((40 - 22) / 96.0, Math.min(features[0].getRelativePosition(), features[1].getRelativePosition()), 0.01);
		assertEquals((80 - 22) / 96.0, Math.max(features[0].getRelativePosition(), features[1].getRelativePosition()), 0.01);
		// The intensity is the bottom of the band: 100 - 80 = 20.
		assertEquals(20, features[0].getIntensity(), 2);
	}

	@Test
	public void thresholdAndPositionRangesKeepTheirPeaks() {
		ImChannel channel = bands(10, 100, 45, 2, 50, 95, 2);
		// A minimum threshold of 80 keeps only the band peaking at 110 and drops the one at 60.
		Feature[] bright = features(parameter("FEATURE_MIN_THRESHOLD", 80), channel);
		assertEquals(1, bright.length);
		assertTrue(bright[0].getRatio() > 80);

		// Only the band at (95 - 22) / 96, about 0.76, lies past 0.5; the other is near 0.24.
		Feature[] right = features(parameter("FEATURE_MIN_POSITION", 0.5), channel);
		assertEquals(1, right.length);
		assertTrue(right[0].getRelativePosition() > 0.5);

		// Exclusive: the peaks outside the range.
		Feature[] outside = features(parameter("FEATURE_MIN_POSITION", 0.5, "FEATURE_MODE_POSITION", 1), channel);
		assertEquals(1, outside.length);
		assertTrue(outside[0].getRelativePosition() < 0.5);

		// Absolute positions are calibrated distances along the axis: 40 px at 0.1 are 4.
		FeatureParameter absolute = parameter("FEATURE_POSITION_TYPE", 1, "FEATURE_MAX_POSITION", 4.0);
		absolute.setCalibration(new ImCalibration(0.1, "micron"));
		// The band at 45 lies 23 pixels, or 2.3, along the axis, within the maximum of 4. The band
		// at 95 lies at 7.3, outside it.
		Feature[] near = features(absolute, channel);
		assertEquals(1, near.length);
		assertEquals((45 - 22) / 96.0, near[0].getRelativePosition(), 0.01);
	}

	@Test
	public void widthSourceFindsTheNarrowings() {
		// A rod pinched to 12 pixels at x 70.
		Roi pinched = polygon(20, 20, 60, 20, 70, 24, 80, 20, 120, 20, 120, 40, 80, 40, 70, 36, 60, 40, 20, 40);
		FeatureParameter parameter = parameter("FEATURE_SOURCE", "width", "FEATURE_MODE_LABEL", "Normal");
		Feature[] features = parameter.getFeatures(bands(10), axis(pinched, parameter));
		// Using width as the source, the narrowest point is at x 70: (70 - 22) / 96 = 0.5. There
		// the width is 12, since 4 pixels are lost on each side of 20.
		assertEquals(1, features.length);
		assertEquals(0.5, features[0].getRelativePosition(), 0.01);
		assertEquals(12, features[0].getWidth(), 0.5);

		// Auto mode finds no narrowing on a plain rod and takes its middle, 48 pixels along the axis.
		FeatureParameter middle = parameter("FEATURE_SOURCE", "width", "FEATURE_MODE_LABEL", "Auto",
			"FEATURE_POSITION_TYPE", 1, "FEATURE_MIN_POSITION", 40, "FEATURE_MAX_POSITION", 60);
		features = middle.getFeatures(bands(10), axis(ROD, middle));
		assertEquals(1, features.length);
		assertEquals(0.5, features[0].getRelativePosition(), 0.01);
	}

	@Test
	public void lengthSourceGivesTheConstrictionsOfAConstrictedCellOnly() {
		// An outline pinched in its middle, and a plain ellipse.
		float[] x = new float[120], y = new float[120], ey = new float[120];
		for (int i = 0; i < 120; i++) {
			double t = 2 * Math.PI * i / 120;
			x[i] = (float) (70 + 50 * Math.cos(t));
			// The height is scaled by 0.3 + 0.7 |cos t|, so at t = pi/2, where x is 70, the
			// outline is only 0.3 x 20 = 6 from the axis, which pinches the middle. ey is the
			// plain ellipse.
			y[i] = (float) (30 + 20 * Math.sin(t) * (0.3 + 0.7 * Math.abs(Math.cos(t))));
			ey[i] = (float) (30 + 20 * Math.sin(t));
		}
		FeatureParameter parameter = parameter("FEATURE_TYPE", FeatureParameter.FEATURE_CONSTRICTION, "FEATURE_SOURCE", "length");
		Feature[] features = parameter.getFeatures(bands(10), axis(new PolygonRoi(new FloatPolygon(x, y), Roi.POLYGON), parameter));
		assertEquals(2, features.length);
		for (Feature f : features) {
			assertTrue(f instanceof Constriction);
			// Each half holds a little less than half of the outline.
			assertEquals(0.46, f.getRatio(), 0.03);
			// Each Constriction's length equals the length of its own outline polyline.
			assertEquals(f.getLength(), new DoublePolygon(f.getRoi()).getLength(false), 1e-3);
		}
		// One constriction lies on each side of the waist at x 70.
		assertTrue(features[0].getCenter().x < 70 && features[1].getCenter().x > 70);

		// The plain ellipse has no waist, so no constriction is found.
		assertEquals(0, parameter.getFeatures(bands(10), axis(new PolygonRoi(new FloatPolygon(x, ey), Roi.POLYGON), parameter)).length);
		// With a maximum threshold of 0.4, ratios near 0.46 are over the limit and nothing is
		// kept.
		FeatureParameter small = parameter("FEATURE_TYPE", 0, "FEATURE_SOURCE", "length", "FEATURE_MAX_THRESHOLD", 0.4);
		assertEquals(0, small.getFeatures(bands(10), axis(new PolygonRoi(new FloatPolygon(x, y), Roi.POLYGON), small)).length);
	}

	@Test
	public void peakFittingGivesTheFittedPositions() {
		// The centres at 45.25 and 90.75 fall between the 0.5 pixel samples, so only a fit finds
		// them exactly; it also recovers the sigma of 3.
		ImChannel channel = bands(10, 100, 45.25, 3, 100, 90.75, 3);
		Feature[] features = features(parameter("FEATURE_PEAKFIT", true), channel);
		assertEquals(2, features.length);
		double left = Math.min(features[0].getRelativePosition(), features[1].getRelativePosition());
		assertEquals((45.25 - 22) / 96, left, 0.001);
		PeakFitValue fit = (PeakFitValue) features[0].properties.get("RELATIVE_POSITION", null);
		assertEquals(3, fit.sigma, 0.2);
		assertTrue(fit.rSquared > 0.9);

		// With a fit required to be perfect the detected sample positions stay.
		Feature[] kept = features(parameter("FEATURE_PEAKFIT", true, "FEATURE_PEAKFIT_RMIN", 1.0), channel);
		// An unfitted position is a whole number of 0.5 pixel samples along the 96 pixel axis, so
		// position times 96 leaves no remainder modulo 0.5.
		assertEquals(0, (kept[0].getRelativePosition() * 96) % 0.5, 1e-3);
	}

	@Test
	public void theFeatureNearestTheMiddleRecentresTheAxisAndFiltersReject() {
		FeatureParameter parameter = parameter("ASSOCIATION_SET_CENTER", true, "SHAPE_0_MIN_INTENSITY", 80);
		Axis axis = axis(ROD, parameter);
		// The band of 50 at x 65 is nearer the axis middle (x 70) than the band at x 30, so the
		// centre moves to 65. Its peak of about 60 is under the minimum intensity of 80, so that
		// feature is still rejected, while the band at 30 peaks at 110 and is accepted.
		Feature[] features = parameter.getFeatures(bands(10, 100, 30, 2, 50, 65, 2), axis);
		assertEquals(2, features.length);
		FloatPoint center = axis.getCenter();
		assertEquals(65, center.x, 1);
		assertEquals(30, center.y, 1e-3);
		assertFalse(features[0].isAccepted());
		assertTrue(features[1].isAccepted());
		// A source naming channel 2 finds nothing on a one-channel image.
		assertEquals(0, features(parameter("FEATURE_SOURCE", "channel 2"), bands(10, 100, 30, 2)).length);
	}
}
