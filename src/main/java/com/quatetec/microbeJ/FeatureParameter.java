/*
 * Holds the settings for one feature-detection run. setParameter reads them from a Property store
 * into public fields, and other methods turn them into behaviour: getProfile transforms a profile
 * by the chosen method, filter smooths it and getFeatures runs the detector. The type index
 * selects a class from FEATURE_DETECTION_CLASS, and the static helpers fall back to the plain
 * Feature class when the index is out of range or instantiation fails. The detector is created on
 * first use and cached in a transient field, so it is created again after deserialization.
 * setParameter resets deltaRaw to delta, so a calibration applied earlier is lost when the
 * settings are read again.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImChannel;
import com.quatetec.resultJ.ImFilter;
import com.quatetec.resultJ.ImProcessor;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.RJ;
import com.quatetec.resultJ.Range;

import ij.process.AutoThresholder;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;

public class FeatureParameter extends Parameter implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public int type;
	public Range treshold;
	public Range position;
	public boolean positionRelative;
	public boolean multiAxis;
	public int mode;
	public String modeLabel;
	public boolean modeAuto;
	public boolean modeNormal;
	public boolean modeInverted;
	public boolean modeBoth;
	/**
	 * Profile transform code read by getLabel and getProfile; 0 or any unlisted code leaves the
	 * profile unchanged.
	 */
	public int method;
	public double tolerance;
	public int thresholdOffset;
	public String thresholdMethodName;
	public int thresholdMode;
	public AutoThresholder.Method thresholdMethod;
	public int toleranceMaxima;
	public double zscore;
	public double profileResolution;
	public double profileThickness;
	public double profileThicknessRatio;
	public int profileMethod;
	public double profileDilate;
	public int profileCurvatureDelta;
	public boolean profileBoundary;
	public boolean profileIntersection;
	public int profileDerivativeDelta;
	public String source;
	public int sourceChannelIndex;
	public Range delta;
	public Range deltaRaw;
	public int profileFilter;
	public int profileFilterSize;
	public PeakFitParameters peakfit;
	public boolean segmentationAxis;
	public boolean segmentationAxisFilament;
	public boolean chart;
	public boolean simplified;
	public transient Feature feature;
	/**
	 * Six slots, one per channel label in Feature.SOURCES; getChannelFactor and getChannelColor
	 * fall back to defaults for other indexes.
	 */
	public double[] channelFactor;
	public Color[] channelColor;
	public ImFilter imageFilter;
	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------
	public static final Class[] FEATURE_DETECTION_CLASS = new Class[]{
		Constriction.class,
		Strip.class,
		Section.class,
		Patch.class,
		Nucleus.class,
		Spot.class,
		DivisionSite.class,
		Shift.class,
		Stain.class,
		Ring.class,
		MultiSection.class
	};
	/**
	 * Index of Constriction in FEATURE_DETECTION_CLASS, and the type used when FEATURE_TYPE is
	 * absent.
	 */
	public static final int FEATURE_CONSTRICTION = 0;
	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	/**
	 * Constructor for the FeatureParameter object
	 */
	public FeatureParameter() {
		this(new Property());
	}

	/**
	 * Constructor for the FeatureParameter object
	 *
	 * @param parameter the stored settings
	 */
	public FeatureParameter(Property parameter) {
		super(parameter);
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	/**
	 * Reads the feature settings from the stored properties
	 */
	@Override
	public final void setParameter() {
		// The parent's settings are read first; then each field is read with its default, so a
		// missing key yields the default value shown.
		super.setParameter();
		type = getI("FEATURE_TYPE", FEATURE_CONSTRICTION);
		treshold = getRange("FEATURE_MIN_THRESHOLD", "FEATURE_MAX_THRESHOLD", 0.0, Double.MAX_VALUE);

		position = getRange(
			"FEATURE_MIN_POSITION",
			"FEATURE_MAX_POSITION",
			"FEATURE_MODE_POSITION",
			0.0, 1.0,
			0);

		// deltaRaw starts equal to delta; setCalibration later replaces it with the raw-distance
		// version.
		delta = deltaRaw = getRange("FEATURE_MIN_DELTA", "FEATURE_MAX_DELTA", 0.0, Double.MAX_VALUE);
		// Type 0 means relative and any other value absolute, matching the order of
		// Feature.FEATURE_POSITION_TYPE.
		positionRelative = getI("FEATURE_POSITION_TYPE", 0) == 0;
		source = getS("FEATURE_SOURCE").toLowerCase();
		sourceChannelIndex = toChannelIndex(source);
		// Builds a separate FeatureField, and so a new detector instance, just to read isMultiAxis
		// for this type; an out-of-range type gets the base Feature answer, true.
		multiAxis = getFeatureField(type).getFeature().isMultiAxis();
		mode = getI("FEATURE_MODE", 0);
		modeLabel = getS("FEATURE_MODE_LABEL", "");
		// The label is compared case-insensitively, so at most one of these four flags is true,
		// and an unrecognised label leaves all of them false.
		modeAuto = "auto".equals(modeLabel.toLowerCase());
		modeNormal = "normal".equals(modeLabel.toLowerCase());
		modeInverted = "inverted".equals(modeLabel.toLowerCase());
		modeBoth = "both".equals(modeLabel.toLowerCase());
		method = getI("FEATURE_METHOD", 0);
		tolerance = getD("FEATURE_TOLERANCE", 0.1);
		thresholdOffset = getI("FEATURE_THRESHOLD_OFFSET", 0);
		thresholdMethodName = getS("FEATURE_THRESHOLD_METHOD", "Default");
		thresholdMode = getI("FEATURE_THRESHOLD_MODE", 0);
		thresholdMethod = ImProcessor.getAutoThresholderMethod(thresholdMethodName);
		toleranceMaxima = getI("FEATURE_TOLERANCE_MAXIMA", 1000);
		zscore = getD("FEATURE_ZSCORE", 2.0);
		// The exact text auto, which is case-sensitive, selects 0.5; otherwise the stored number
		// is used, defaulting to 0.5. This must run before the two divisions below.
		profileResolution = "auto".equals(getS("FEATURE_PROFILE_RESOLUTION", "")) ? 0.5 : getD("FEATURE_PROFILE_RESOLUTION", 0.5);
		profileThickness = "auto".equals(getS("FEATURE_PROFILE_THICKNESS", "")) ? 0.0 : getD("FEATURE_PROFILE_THICKNESS", 0.0);
		profileThicknessRatio = getD("FEATURE_PROFILE_THICKNESS_RATIO", 1.0);
		// Converts a step in profile units to a sample count by dividing by the resolution and
		// rounding up: a step of 2 at resolution 0.5 gives 4, and at 0.3 gives ceil(6.67) = 7.
		profileDerivativeDelta = (int) Math.ceil(getI("FEATURE_PROFILE_DERIVATIVE_DELTA", 2) / profileResolution);
		profileMethod = getI("FEATURE_PROFILE_METHOD", 0);
		profileCurvatureDelta = getI("FEATURE_PROFILE_CURVATURE_DELTA", 2);
		profileDilate = getD("FEATURE_PROFILE_DILATE", 0.0);
		profileBoundary = getB("FEATURE_PROFILE_BOUNDARY", true);
		profileIntersection = getB("FEATURE_PROFILE_INTERSECTION", false);
		chart = getB("FEATURE_CHART", false);
		profileFilter = getI("FEATURE_PROFILE_FILTER", 1);
		// Same conversion for the filter size: a size of 2 at resolution 0.5 gives a window of 4
		// samples.
		profileFilterSize = (int) (Math.ceil(getI("FEATURE_PROFILE_FILTER_SIZE", 2) / profileResolution));
		channelFactor = new double[6];
		channelColor = new Color[6];
		for (int i = 0; i < channelFactor.length; i++) {
			channelFactor[i] = getD("FEATURE_PROFILE_CHANNEL_FACTOR_" + i, 1.0);
			// A missing key gives factor 1.0 and the transparent colour for that channel.
			channelColor[i] = getC("FEATURE_PROFILE_CHANNEL_COLOR_" + i, RJ.TRANSPARENT);
		}
		segmentationAxis = getB("SEGMENTATION_AXIS", true);
		segmentationAxisFilament = getB("SEGMENTATION_AXIS_FILAMENT", true);

		// Created after all the fields above are set, and each is given this object.
		imageFilter = new ImFilter(this);
		peakfit = new PeakFitParameters(this);
	}

	public double getChannelFactor(int channel) {
		// Channels outside 0 to 5, such as -1 or 6, get factor 1.0.
		return (channel >= 0 && channel < channelFactor.length) ? channelFactor[channel] : 1.0;
	}

	public Color getChannelColor(int channel) {
		// Channels outside 0 to 5 get black, whereas an in-range channel with no stored colour
		// gets the transparent default from setParameter.
		return (channel >= 0 && channel < channelColor.length) ? channelColor[channel] : Color.BLACK;
	}

	/**
	 * Sets the calibration attribute of the FeatureParameter object
	 *
	 * @param calibration The new calibration value
	 */
	@Override
	public void setCalibration(ImCalibration calibration) {
		super.setCalibration(calibration);
		// delta keeps the calibrated range, so the conversion can be redone with another
		// calibration.
		deltaRaw = calibration.getRawDistance(delta);
	}

	/**
	 * Gets the feature class of the FeatureParameter class
	 *
	 * @param sourceType index of the feature type
	 * @return The feature class, or Feature.class if the index is out of range
	 */
	public static Class getFeatureClass(int sourceType) {
		// Index 3 gives Patch.class, while -1 or 11 give Feature.class.
		return sourceType >= 0 && sourceType < FEATURE_DETECTION_CLASS.length
			? FEATURE_DETECTION_CLASS[sourceType] : Feature.class;
	}

	/**
	 * Gets the featureField attribute of the FeatureParameter class
	 *
	 * @param sourceType index of the feature type
	 * @return The featureField value
	 */
	public static FeatureField getFeatureField(int sourceType) {
		// Each call creates a new FeatureField and, with it, a new detector instance.
		return new FeatureField(getFeatureClass(sourceType));
	}

	/**
	 * Gets the featureFields attribute of the FeatureParameter class
	 *
	 * @return The featureFields value
	 */
	public static FeatureField[] getFeatureFields() {
		ArrayList<FeatureField> featureFields = new ArrayList<FeatureField>();
		int i = 0;
		for (Class detectionClass : FEATURE_DETECTION_CLASS) {
			FeatureField ff = new FeatureField(detectionClass);
			// The index follows the array order, so each field's index is the type value that
			// selects its class.
			ff.setIndex(i++);
			featureFields.add(ff);
		}

		return featureFields.toArray(new FeatureField[0]);
	}

	/**
	 * Gets the featureTitle attribute of the FeatureParameter class
	 *
	 * @param sourceType index of the feature type
	 * @return The featureTitle value
	 */
	public static String getFeatureTitle(int sourceType) {
		// The title comes from the instantiated feature's getTitle, so a failed instantiation
		// gives the base title.
		return new FeatureField(getFeatureClass(sourceType)).getTitle();
	}

	public double[] filter(double[] values) {
		return Geometry.arrayFilter(values, profileFilter, profileFilterSize);
	}

	public String getLabel(String methodLabel) {
		// Only the code decides the label, for example method 2 gives Relative to median; code 0
		// or any unlisted code returns the caller's own label.
		switch (method) {
			case 1:
				return "Relative to mean";
			case 2:
				return "Relative to median";
			case 3:
				return "Relative to min";
			case 4:
				return "Relative to max";
			case 5:
				return "Relative to Q1";
			case 6:
				return "Relative to Q3";
			case 7:
				return "Relative to local median";
			case 8:
				return "derivative";
			case 9:
				return "abs(derivative)";
			case 10:
				return "Zscore";
			default:
				return methodLabel;
		}
	}

	public double[] getProfile(Axis axis, double[] data) {

		// Codes 1 to 6 divide every sample by one statistic of the whole profile, and code 2
		// reaches the median through the nested default branch. For example, {2, 4, 6} with code
		// 1, whose mean is 4, gives {0.5, 1, 1.5}.
		switch (method) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				double value = 0;
				switch (method) {
					case 1:
						value = Geometry.mean(data);
						break;
					case 3:
						value = Geometry.min(data);
						break;
					case 4:
						value = Geometry.max(data);
						break;
					case 5:
						value = Geometry.lowerQuartile(data);
						break;
					case 6:
						value = Geometry.higherQuartile(data);
						break;
					default:
						value = Geometry.median(data);
						break;
				}
				double[] rdata = new double[data.length];
				for (int i = 0; i < data.length; i++) {
					rdata[i] = data[i] / value;
				}
				return rdata;
			case 7:
				// The median window in samples is the axis width-to-length ratio times the sample
				// count, rounded, so width 1, length 10 and 50 samples give a window of 5. Each
				// sample is then divided by its own local median.
				double[] medianData = Geometry.medianFilter(data, (int) Math.round(axis.getWidth() / axis.getLength() * data.length));
				double[] localMedianData = new double[data.length];
				for (int i = 0; i < data.length; i++) {
					localMedianData[i] = data[i] / medianData[i];
				}
				return localMedianData;
			case 8:
				// The step is profileDerivativeDelta, already converted to a sample count in
				// setParameter.
				return Geometry.getDerivative(data, profileDerivativeDelta);
			case 9:
				return Geometry.abs(Geometry.getDerivative(data, profileDerivativeDelta));
			case 10:
				double mean = Geometry.mean(data);
				double stdev = Geometry.stdev(data);
				double[] zscore = new double[data.length];
				for (int i = 0; i < data.length; i++) {
					// The absolute value makes every result non-negative: each sample becomes its
					// distance from the mean in standard deviations.
					zscore[i] = (Math.abs(mean - data[i]) / stdev);
				}
				return zscore;
			default:
				// Returns the caller's array itself, not a copy.
				return data;
		}
	}

	public static boolean isModeDerivative(int method) {
		// True only for the two derivative codes, 8 and 9.
		return method == 8
			| method == 9;
	}

	/**
	 * Gets the feature attribute of the FeatureParameter object
	 *
	 * @return The feature value
	 */
	public Feature getFeatureInstance() {
		// Created once from the current type and then reused; changing type afterwards does not
		// replace a detector already cached.
		if (feature == null) {
			feature = getFeatureInstance(type);
		}
		return feature;
	}

	/**
	 * Gets the feature attribute of the FeatureParameter class
	 *
	 * @param sourceType index of the feature type
	 * @return The feature value
	 */
	public static Feature getFeatureInstance(int sourceType) {
		return getFeatureInstance(getFeatureClass(sourceType));
	}

	/**
	 * Gets the feature attribute of the FeatureParameter class
	 *
	 * @param sourceClass the feature class to instantiate
	 * @return The feature value, or a plain Feature if instantiation fails
	 */
	public static Feature getFeatureInstance(Class sourceClass) {
		try {
			// Class.newInstance needs an accessible no-argument constructor. An instantiation or
			// access failure, or a class that is not a Feature, falls through to a plain Feature,
			// so a normal return is never null.
			Object o = sourceClass.newInstance();
			if (o instanceof Feature) {
				return (Feature) o;
			}
		} catch (InstantiationException ex) {
		} catch (IllegalAccessException ex) {
		}
		return new Feature();
	}

	/**
	 * Gets the array attribute of the FeatureParameter class
	 *
	 * @param properties the stored settings
	 * @return The array value
	 */
	public static FeatureParameter[] toArray(Property[] properties) {
		// A null array gives an empty array; otherwise each Property is wrapped in a new parameter
		// object, keeping the same order.
		if (properties != null) {
			FeatureParameter[] parameters = new FeatureParameter[properties.length];
			for (int i = 0; i < properties.length; i++) {
				parameters[i] = new FeatureParameter(properties[i]);
			}
			return parameters;
		}
		return new FeatureParameter[0];
	}

	public boolean isSegmentationFilamentActive() {
		return segmentationAxisFilament;
	}

	public boolean isChartActive() {
		return chart;
	}

	public boolean isMultiAxis() {
		return multiAxis;
	}

	public boolean isPositionRelative() {
		return positionRelative;
	}

	public Feature[] getFeatures(ImChannel ch, Axis axis) {
		Feature detector = getFeatureInstance();
		if (axis == null || detector == null) {
			return new Feature[0];
		}
		Feature[] features = detector.getFeature(axis, ch, this);
		Feature best = null;
		double dist = Double.MAX_VALUE;
		// Each non-null candidate gets category 0, and the one whose relative position is closest
		// to 0.5 is kept, with an earlier candidate winning a tie because the test is strict. For
		// example, positions 0.3, 0.6 and 0.4 give distances 0.2, 0.1 and 0.1, so 0.6 is kept.
		for (Feature candidate : features) {
			if (candidate != null) {
				candidate.setCategory(0, getShapes());
				double d = Math.abs(0.5 - candidate.getRelativePosition());
				if (d < dist) {
					best = candidate;
					dist = d;
				}
			}
		}
		// The axis centre moves to the kept candidate's centre only when the association setting
		// asks for it and a candidate was found; the full array, nulls included, is returned
		// either way.
		if (association.isSetCenterActive() && best != null) {
			axis.setCenter(best.getCenter());
		}
		return features;
	}
}
