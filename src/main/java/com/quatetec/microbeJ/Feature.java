/*
 * Represents one feature found along a particle's axis, adding a ratio and a relative position to
 * Particle. The full constructor and setRelativePosition store these values both as fields and as
 * entries in the particle's property map. The is...Active methods, getSources and getModeLabels
 * give fixed default answers for this base type, and getFeature finds nothing, so subclasses
 * override them to change the result. getAttributes builds the range attributes used to filter a
 * boundary, and getDistWith measures a point's distance either to the feature's outline or to a
 * source coordinate.
 */
package com.quatetec.microbeJ;

import com.quatetec.microbeJ.value.LongitudinalPositionValue;
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.DoubleRangeAttribute;
import com.quatetec.resultJ.FloatPoint;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImChannel;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.ListOfAttribute;
import com.quatetec.resultJ.RangeAttribute;

import ij.gui.Roi;

import java.io.Serializable;
import java.util.ArrayList;

public class Feature extends Particle implements Cloneable, Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public double ratio;

	/**
	 * Relative position along the axis; FeatureParameter.getFeatures picks the candidate whose
	 * value is nearest 0.5.
	 */
	public double rPosition;


	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------
	public static final int NORMAL = 0;
	public static final int SEGMENTATION = 1;

	/**
	 * getSources returns this same shared array, so changing an entry changes it for every caller.
	 */
	public final static String[] SOURCES = {
		"Channel 1", "Channel 2", "Channel 3", "Channel 4", "Channel 5", "Channel 6"
	};

	public final static String[] FEATURE_MODE_EMPTY = new String[]{
		"", ""
	};

	public final static String[] FEATURE_MODE_WIDTH = new String[]{
		"Normal", "Inverted", "Both"
	};

	public final static String[] FEATURE_MODE_INTENSITY = new String[]{
		"Bright", "Dark"
	};
	public final static String[] FEATURE_MODE_POSITION = new String[]{
		"Inclusive", "Exclusive"
	};

	public final static String[] FEATURE_POSITION_TYPE = new String[]{
		"Relative", "Absolute"
	};

	/**
	 * The positions of these labels line up with the method codes in FeatureParameter.getLabel and
	 * getProfile: 0 keeps the profile raw, 1 to 7 divide by a statistic, 8 and 9 take derivatives
	 * and 10 gives z-scores.
	 */
	public static final String[] PROFILE_DETECTION_METHOD = new String[]{
		"Absolute",
		"Rel-Mean",
		"Rel-Median",
		"Rel-Min",
		"Rel-Max",
		"Rel-Q1",
		"Rel-Q3",
		"Rel-Local Median",
		"Derivative",
		"Derivative abs",
		"Zscore"
	};
	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public Feature() {
	}

	public Feature(String type, Roi roi, ImPosition position, double ratio, Parameter parameter) {
		// Passes id -1 and, through the next constructor, a null calibration.
		this(-1, type, roi, position, ratio, parameter);
	}

	public Feature(int id, String type, Roi roi, ImPosition position, double ratio, Parameter parameter) {
		this(id, type, roi, position, ratio, null, parameter);
	}

	public Feature(int id, String type, Roi roi, ImPosition position, double ratio, ImCalibration calibration, Parameter parameter) {
		super(id, type, roi, position, calibration, parameter);
		// The ratio is kept both in the field and as the RATIO property; the no-argument
		// constructor sets neither, so ratio stays 0 there.
		this.ratio = ratio;
		this.setProperty("RATIO", ratio);
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	/**
	 * Sets the relativePosition attribute of the Feature object
	 *
	 * @param rp The new relativePosition value
	 */
	public void setRelativePosition(double rp) {
		rPosition = rp;
		// The property map gets a LongitudinalPositionValue wrapper, while getRelativePosition
		// reads only the plain field.
		setProperty("RELATIVE_POSITION", new LongitudinalPositionValue(rPosition));
	}

	/**
	 * Gets the relativePosition attribute of the Feature object
	 *
	 * @return The relativePosition value
	 */
	public double getRelativePosition() {
		return rPosition;
	}

	@Override
	public boolean isSegmentable() {
		return false;
	}

	@Override
	public ListOfAttribute getAttributes(Boundary boundary, ShapeFilter filter, int imageSeries) {
		// A null boundary gives an empty list. Otherwise the attributes come in a fixed order:
		// ratio, area, width, length, intensity and relative position.
		ArrayList attributes = new ArrayList<>();
		if (boundary != null) {
			// The ratio attribute is added only when the boundary is itself a Feature whose
			// isRatioActive is true; any other boundary skips it.
			if (boundary instanceof Feature && ((Feature) boundary).isRatioActive()) {
				attributes.add(new RangeAttribute(filter.ratio, ((Feature) boundary).getRatio()));
			}
			attributes.add(new RangeAttribute(filter.area, boundary.getArea()));
			attributes.add(new RangeAttribute(filter.width, boundary.getWidth()));
			attributes.add(new RangeAttribute(filter.length, boundary.getLength()));
			// The test uses this feature's flag, not the boundary's. When it is true, intensity is
			// paired with the z-score range in a single attribute.
			if (isSignalZscoreActive()) {
				attributes.add(new DoubleRangeAttribute(
					filter.intensity, boundary.getIntensity(),
					filter.zscore, boundary.getZscore()));
			} else {
				attributes.add(new RangeAttribute(filter.intensity, boundary.getIntensity()));
			}
			// Uses this feature's own rPosition, not a value taken from the boundary.
			attributes.add(new RangeAttribute(filter.relativePosition, rPosition));
		}
		return new ListOfAttribute(attributes);

	}

	@Override
	public double getDistWith(double x, double y, int source) {
		// Source 0 returns the projection value of the orthogonal projection of (x, y) onto this
		// feature's ROI outline; any other source returns the distance to getCoord(source).
		if (source == 0) {
			DoublePolygon polygon = new DoublePolygon(this.getRoi());
			return polygon.getProjectionOrthogonal(new FloatPoint(x, y)).projection;
		} else {
			return getCoord(source).getDist(x, y);
		}
	}

	/**
	 * Gets the ratio attribute of the Feature object
	 *
	 * @return The ratio value
	 */
	public double getRatio() {
		return ratio;
	}

	/**
	 * Gets the title attribute of the Feature object
	 *
	 * @return The title value
	 */
	@Override
	public String getTitle() {
		return "Feature";
	}

	/**
	 * Detects the features along the axis; the base class finds none
	 *
	 * @param source the axis to analyse
	 * @param channels the channel processors to analyse
	 * @param parameter the detection parameters
	 * @return the detected features
	 */
	public Feature[] getFeature(Axis source, ImChannel channels, FeatureParameter parameter) {
		// With this base result, FeatureParameter.getFeatures finds no candidate and leaves the
		// axis centre unchanged.
		return new Feature[0];
	}

	public int getDefaultStroke() {
		return 1;
	}

	/**
	 * This flag and the ones below return constants for this base type; a subclass overrides any
	 * of them to report a different answer.
	 */
	public boolean isProfileActive() {
		return true;
	}

	public boolean isMultiAxis() {
		return true;
	}
	
	public boolean isToleranceActive() {
		return false;
	}

	public boolean isThresholdActive() {
		return false;
	}

	public boolean isRangeActive() {
		return false;
	}

	public boolean isPositionActive() {
		return true;
	}

	public boolean isDebugActive() {
		return true;
	}

	public boolean isDerivativeActive() {
		return false;
	}

	public boolean isCurvatureActive() {
		return false;
	}

	public boolean isToleranceMaximaActive() {
		return false;
	}

	public boolean isZscoreActive() {
		return false;
	}

	public boolean isSignalZscoreActive() {
		return false;
	}

	public boolean isDeltaActive() {
		return false;
	}

	public boolean isGaussianFitActive() {
		return false;
	}

	public boolean isPeakFitActive() {
		return false;
	}

	/**
	 * getAttributes reads this flag on the boundary to decide whether to add the ratio attribute.
	 */
	public boolean isRatioActive() {
		return true;
	}

	public boolean isChannelsActive() {
		return false;
	}

	public boolean getDefaultIntersectionValue() {
		return false;
	}

	public String[] getSources() {
		return SOURCES;
	}

	public String[] getModeLabels(int type) {
		// Returns the intensity labels whatever type is passed.
		return FEATURE_MODE_INTENSITY;
	}

	@Override
	public synchronized Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
