/*
 * Checks FeatureParameter built from a Property of key and value pairs: the default each key falls
 * back to, how lengths become sample counts and calibrated distances, what each profile method
 * does to an array, and how feature types follow their index. Every test builds its parameter
 * through the shared parameter helper, which StripTest also calls after adding its own keys in
 * front.
 */
package com.quatetec.microbeJ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.RJ;

import ij.gui.Roi;

import java.awt.Color;

import org.junit.Test;

public class FeatureParameterTest {

	/**
	 * Keys and values must come in pairs with String keys, since each key at i is read with its
	 * value at i + 1. The method is package-private so that StripTest can build its parameters the
	 * same way.
	 */
	static FeatureParameter parameter(Object... keyValues) {
		Property p = new Property();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.set((String) keyValues[i], keyValues[i + 1]);
		}
		return new FeatureParameter(p);
	}

	@Test
	public void readsEachKeyWithItsDefault() {
		// With an empty Property every key takes its default: a Constriction type, an open
		// threshold from 0 to Double.MAX_VALUE, a relative position range, and no source channel
		// (-1).
		FeatureParameter p = parameter();
		assertEquals(FeatureParameter.FEATURE_CONSTRICTION, p.type);
		assertTrue(p.getFeatureInstance() instanceof Constriction);
		assertEquals(0, p.treshold.min, 0);
		assertEquals(Double.MAX_VALUE, p.treshold.max, 0);
		assertTrue(p.position.contains(0.3) && !p.position.contains(1.5));
		assertTrue(p.isPositionRelative());
		assertEquals(-1, p.sourceChannelIndex);
		assertEquals(0.1, p.tolerance, 0);
		assertEquals(2.0, p.zscore, 0);
		assertEquals(1000, p.toleranceMaxima);
		assertEquals(0.5, p.profileResolution, 0);
		assertEquals(1.0, p.profileThicknessRatio, 0);
		assertTrue(p.profileBoundary);
		assertFalse(p.isChartActive() || p.modeAuto || p.modeNormal || p.modeInverted || p.modeBoth);
		assertFalse(p.peakfit.isActive() || p.imageFilter.isOperating());
		// Any channel index gets a factor of 1 by default; channel 0's colour is transparent and
		// channel 6's is black.
		assertEquals(1.0, p.getChannelFactor(9), 0);
		assertEquals(RJ.TRANSPARENT, p.getChannelColor(0));
		assertEquals(Color.BLACK, p.getChannelColor(6));

		// The source label is lower-cased and "Channel 3" gives the zero-based index 2. The
		// channel factor given as the string "0.5" is read as a number. With the position mode set
		// to 1, 1.5 falls inside the position range and 0.3 falls outside, the reverse of the
		// default.
		p = parameter("FEATURE_SOURCE", "Channel 3", "FEATURE_MODE_LABEL", "Both", "FEATURE_MODE_POSITION", 1,
			"FEATURE_POSITION_TYPE", 1, "FEATURE_PROFILE_CHANNEL_FACTOR_2", "0.5", "FILTER_TYPE", 6, "FILTER_SIZE", 2);
		assertEquals("channel 3", p.source);
		assertEquals(2, p.sourceChannelIndex);
		assertTrue(p.modeBoth && !p.modeNormal);
		assertTrue(p.position.contains(1.5) && !p.position.contains(0.3));
		assertFalse(p.isPositionRelative());
		assertEquals(0.5, p.getChannelFactor(2), 0);
		assertTrue(p.imageFilter.isOperating());
		assertEquals(2, p.imageFilter.getRadius(), 0);
		// A source that names no channel, such as width, leaves the index at -1.
		assertEquals(-1, parameter("FEATURE_SOURCE", "width").sourceChannelIndex);
	}

	@Test
	public void lengthsBecomeProfileSamplesAndRawDistances() {
		FeatureParameter p = parameter();
		// 2 at 0.5 a sample: 4 samples.
		assertEquals(4, p.profileDerivativeDelta);
		assertEquals(4, p.profileFilterSize);
		// At resolution 0.3 the filter size 2 is about 6.7 samples, asserted as 7, and the
		// derivative delta 3 is 10 samples. The thickness "auto" gives 0, and a resolution of
		// "auto" keeps the default 0.5.
		p = parameter("FEATURE_PROFILE_RESOLUTION", 0.3, "FEATURE_PROFILE_THICKNESS", "auto", "FEATURE_PROFILE_FILTER_SIZE", 2,
			"FEATURE_PROFILE_DERIVATIVE_DELTA", 3, "FEATURE_MIN_DELTA", 1.0, "FEATURE_MAX_DELTA", 2.0);
		assertEquals(7, p.profileFilterSize);
		assertEquals(10, p.profileDerivativeDelta);
		assertEquals(0, p.profileThickness, 0);
		assertEquals(0.5, parameter("FEATURE_PROFILE_RESOLUTION", "auto").profileResolution, 0);

		// At 0.5 micron a pixel, the calibrated deltas 1 and 2 become 2 and 4 raw pixels, while
		// delta keeps the calibrated 1.
		p.setCalibration(new ImCalibration(0.5, "micron"));
		assertEquals(1.0, p.delta.min, 0);
		assertEquals(2.0, p.deltaRaw.min, 1e-9);
		assertEquals(4.0, p.deltaRaw.max, 1e-9);
		assertEquals("\u00B5m", p.getCalibration().getFormattedUnit());
	}

	/**
	 * Runs one profile method with no axis, so only methods that need no cell geometry can be
	 * tested this way; method 7 is tested below with an axis.
	 */
	private static double[] profile(int method, double... data) {
		return parameter("FEATURE_METHOD", method).getProfile(null, data);
	}

	@Test
	public void profileMethodsGiveTheValuesTheyName() {
		// Apart from method 0, which leaves the data unchanged, each method divides by a reference
		// taken from the data: 4 for method 1, 5 for method 2, the minimum 2 for method 3 and the
		// maximum 4 for method 4.
		assertArrayEquals(new double[]{2, 4, 6}, profile(0, 2, 4, 6), 1e-9);
		assertArrayEquals(new double[]{0.5, 1, 1.5}, profile(1, 2, 4, 6), 1e-9);
		assertArrayEquals(new double[]{0.4, 1, 1.6}, profile(2, 2, 5, 8), 1e-9);
		assertArrayEquals(new double[]{1, 2, 3}, profile(3, 2, 4, 6), 1e-9);
		assertArrayEquals(new double[]{0.5, 1}, profile(4, 2, 4), 1e-9);
		// Quartiles of 2, 4, 6 are 3 and 5.
		assertArrayEquals(new double[]{2 / 3.0, 4 / 3.0, 2}, profile(5, 2, 4, 6), 1e-9);
		// Method 6 divides by 5, the upper quartile of 2, 4, 6.
		assertArrayEquals(new double[]{0.4, 0.8, 1.2}, profile(6, 2, 4, 6), 1e-9);
		// Derivative over 4 samples each side, fewer at the ends.
		assertArrayEquals(new double[]{1, 1, 1, 1, 1}, profile(8, 0, 1, 2, 3, 4), 1e-9);
		// Method 9 on a falling ramp gives +1, so it reports the slope with its sign turned.
		assertArrayEquals(new double[]{1, 1, 1, 1, 1}, profile(9, 4, 3, 2, 1, 0), 1e-9);
		// Method 10 gives each value's distance from 4 divided by 2: |2 - 4| / 2 = 1, 0, then 1.
		assertArrayEquals(new double[]{1, 0, 1}, profile(10, 2, 4, 6), 1e-9);
		// Only method 5 renames the label; the default method returns the given label unchanged.
		assertEquals("Relative to Q1", parameter("FEATURE_METHOD", 5).getLabel("Intensity"));
		assertEquals("Intensity", parameter().getLabel("Intensity"));
		assertTrue(FeatureParameter.isModeDerivative(9) && !FeatureParameter.isModeDerivative(10));

		// Local median over the cell's width: 20 of 96 over 24 samples is a window of 5.
		FeatureParameter p = parameter("FEATURE_METHOD", 7);
		Axis axis = StripTest.axis(new Roi(20, 20, 100, 20), p);
		double[] data = new double[24];
		java.util.Arrays.fill(data, 2);
		data[10] = 10;
		data[11] = 10;
		// Each value is divided by the median of its window: sample 10 sees 2, 2, 10, 10, 2, whose
		// median is 2, so 10 / 2 = 5; sample 0 gives 2 / 2 = 1.
		double[] local = p.getProfile(axis, data);
		assertEquals(5, local[10], 1e-9);
		assertEquals(1, local[0], 1e-9);
	}

	@Test
	public void featureTypesFollowTheirIndex() {
		// There is one FeatureField for each detection class, and each field holds its own index.
		// Index 11 gets the generic title Feature.
		FeatureField[] fields = FeatureParameter.getFeatureFields();
		assertEquals(FeatureParameter.FEATURE_DETECTION_CLASS.length, fields.length);
		assertEquals(5, fields[5].getIndex());
		assertEquals("Spot", fields[5].getLabel());
		assertEquals("Spot", FeatureParameter.getFeatureTitle(5));
		assertEquals("Strip", FeatureParameter.getFeatureTitle(1));
		assertEquals("DivisionSite", fields[6].getTitle());
		assertEquals("Feature", FeatureParameter.getFeatureTitle(11));
		assertTrue(fields[0].getIcon() != null);
		// toArray makes one parameter for each Property, null entries included, and returns an
		// empty array for a null input.
		FeatureParameter[] parameters = FeatureParameter.toArray(new Property[]{new Property(), null});
		assertEquals(2, parameters.length);
		assertEquals(0, FeatureParameter.toArray(null).length);
		// A type without its own detection finds nothing.
		FeatureParameter ring = parameter("FEATURE_TYPE", 9);
		assertEquals("Ring", ring.getFeatureInstance().getTitle());
		// An axis without a particle, or no axis at all, gives an empty array rather than an
		// exception.
		assertEquals(0, ring.getFeatures(null, new Axis(null)).length);
		assertEquals(0, ring.getFeatures(null, null).length);
	}
}
