/*
 * Detection settings, held as a Property copy plus typed public fields derived from it. The
 * constructor calls setParameter, which reads keys such as SHAPE_COUNT, AREA_MIN and AREA_MAX and
 * the boolean switches, and builds one ShapeFilter per shape class. setParameter also replaces
 * calibration and location, so calling it again discards a calibration or region set earlier. The
 * image field is transient and is null after reading back, so it must be set again before use.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Range;
import com.quatetec.resultJ.ThresholdParameter;

import java.io.Serializable;

/**
 * Detection settings read from stored properties. The constructor copies the properties and reads
 * them through setParameter, which subclasses extend.
 */
public class Parameter extends Property implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public ImCalibration calibration;
	public Association association;
	protected ShapeFilter[] shapes;
	public ThresholdParameter threshold;
	public Range area;
	public boolean includeHoles;
	public boolean excludeOnEdges;
	public boolean segmentationEdge;
	public boolean thresholdActive;
	public boolean detectionActive;
	public int cutOff;
	public Location location;
	/** The image the detection runs on, or null. */
	public transient ImPlus image;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public Parameter() {
		this(new Property());
	}

	public Parameter(Property parameter) {
		super(parameter);
		// Called from the constructor, so a subclass override runs before the subclass's own field
		// initialisers have run.
		setParameter();
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	/**
	 * Reads the settings from the stored properties
	 */
	public void setParameter() {
		// Uncalibrated until setCalibration is given the image's calibration.
		calibration = new ImCalibration();
		association = new Association(this);
		// At least one filter always exists, even when SHAPE_COUNT is 0 or negative, so getShape's
		// shapes[0] is always valid. SHAPE_COUNT 3 builds filters 0 to 2, each given its index.
		shapes = new ShapeFilter[Math.max(getI("SHAPE_COUNT", 1), 1)];
		for (int i = 0; i < shapes.length; i++) {
			shapes[i] = new ShapeFilter(this, i);
		}
		threshold = new AdvancedThresholdParameter(this);
		// The defaults leave the area unbounded, from 0 up to Double.MAX_VALUE.
		area = getRange("AREA_MIN", "AREA_MAX", 0, Double.MAX_VALUE);
		includeHoles = getB("INCLUDE_HOLES", true);
		excludeOnEdges = getB("EXCLUDE_ON_EDGES", true);
		// objects touching the edges are tested and segmented as the others
		segmentationEdge = getB("SEGMENTATION_EDGE", false);
		// without thresholding, the particles are the local maxima of the image
		thresholdActive = getB("THRESHOLD_ACTIVE", true);
		detectionActive = getB("DETECTION_ACTIVE", true);
		// the most objects tested a position
		cutOff = getI("CUT_OFF", 1000);
		location = new Location();
	}

	public void setCalibration(ImCalibration calibration) {
		this.calibration = calibration;
	}

	public ImCalibration getCalibration() {
		return calibration;
	}

	public ShapeFilter[] getShapes() {
		return shapes;
	}

	/**
	 * Gets the first shape filter
	 *
	 * @return The shape value
	 */
	public ShapeFilter getShape() {
		return shapes[0];
	}

	/**
	 * Range from the values of minKey and maxKey, exclusive when the value of modeKey is 1
	 * (Feature.FEATURE_MODE_POSITION).
	 */
	public Range getRange(String minKey, String maxKey, String modeKey, double min, double max, int mode) {
		Range range = getRange(minKey, maxKey, min, max);
		// Only a stored value of exactly 1 makes the range exclusive; the mode argument is the
		// default used when modeKey is absent.
		range.exclusive = getI(modeKey, mode) == 1;
		return range;
	}

	public int getActiveShapesCount() {
		int count = 0;
		for (ShapeFilter shape : shapes) {
			if (shape.isActive()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The index of the first active shape filter, 0 when none is active
	 */
	public int getFirstActiveShape() {
		// Returns 0 when no filter is active, which is also a valid index because shapes is never
		// empty; the result alone does not tell whether any filter is active.
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i].isActive()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The largest area an object may have to be tested: the area range's maximum, or no limit
	 * when an active shape filter segments the objects it rejects.
	 */
	public double getAreaMax() {
		for (ShapeFilter shape : shapes) {
			// One active segmenting filter lifts the limit, so oversized objects are kept and can
			// be split later. AREA_MAX 500 still applies when no such filter is active.
			if (shape.isActive() && shape.isSegmentationActive()) {
				return Double.MAX_VALUE;
			}
		}
		return area.max;
	}

	public int getCutOff() {
		return cutOff;
	}

	public ImPlus getImage() {
		return image;
	}

	public Location getLocation() {
		return location;
	}

	public boolean isSegmentationEdgeActive() {
		return segmentationEdge;
	}

	public boolean isExcludeOnEdges() {
		return excludeOnEdges;
	}

	public boolean isThresholdActive() {
		return thresholdActive;
	}

	public boolean isDetectionActive() {
		return detectionActive;
	}

	/**
	 * Gets the channel index of a source label
	 *
	 * @param source a source label, such as "channel 2" (lower-cased Feature.SOURCES)
	 * @return The 0-based channel index, or -1 when the source is not a channel
	 */
	public int toChannelIndex(String source) {
		// The label is lower-cased and trimmed first. Only text that starts with "channel" can
		// match, and the rest must be numeric; the number is 1-based, so "channel2" gives 1, while
		// "brightfield" gives -1.
		String label = source.toLowerCase().trim();
		if (label.startsWith("channel") && Property.isNumeric(label.substring(7))) {
			return Property.toInt(label.substring(7)) - 1;
		}
		return -1;
	}
}
