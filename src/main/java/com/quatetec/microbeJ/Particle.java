/*
 * A detected object: its roi, image position and calibration, plus measures that
 * updateShapeProperty copies into a Property map. setCategory stores a shape-class index and
 * accepts the particle only when its measures fit that class's ShapeFilter ranges; display and
 * overlay drawing read the same class. updateAxis skeletonizes the roi to build the axis and
 * measure length and width again. setFeature then finds features along that axis. getSegmentation
 * splits the roi by watershed and hands the parts to ListOfBacteria for detection.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.FloatPoint;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImChannel;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.ImStatistics;
import com.quatetec.resultJ.ListOfAttribute;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.RangeAttribute;
import com.quatetec.resultJ.value.Signal;

import ij.gui.Overlay;
import ij.gui.Roi;
import ij.plugin.filter.EDM;
import ij.process.ByteProcessor;
import ij.process.FloatPolygon;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * An object detected in an image: its roi, position and calibration, with its measures and
 * properties.
 */
public class Particle implements Boundary, Cloneable, Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public int id;
	public String type;
	protected Roi roi;
	protected ImPosition position;
	protected ImCalibration calibration;
	protected Parameter parameter;
	protected final Property properties = new Property();
	/**
	 * length and width are set in calibrated units by setAxis, intensity and zscore by
	 * setIntensity, and area only by setArea.
	 */
	protected double area, width, length, intensity, zscore;
	protected FloatPoint center;
	protected int category;
	/**
	 * Starts true, so a particle never passed to setCategory counts as accepted.
	 */
	protected boolean accepted = true;
	public final Affiliation affiliation = new Affiliation();
	/**
	 * Transient, so it is null after reading back until setChannel is called again.
	 */
	protected transient ImChannel channels;
	protected Roi innerRoi;
	protected Axis axis;
	/**
	 * Counts splits in the particle's ancestry; toSegment stops further splits once it reaches
	 * MAX_SEGMENTATION.
	 */
	protected int segmentationIndex;
	/** The most times a particle and its parts are split. */
	public static final int MAX_SEGMENTATION = 2;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public Particle() {
	}

	/**
	 * Constructor for the Particle object
	 *
	 * @param id the id, -1 when none is given
	 * @param type the name of the particle
	 * @param calibration the calibration, or null for the parameter's
	 */
	public Particle(int id, String type, Roi roi, ImPosition position, ImCalibration calibration, Parameter parameter) {
		this.id = id;
		this.type = type;
		this.roi = roi;
		this.position = position;
		this.parameter = parameter;
		// Falls back to the parameter's calibration, then to a new uncalibrated one, so a null
		// parameter still gets a calibration.
		this.calibration = calibration != null ? calibration
			: parameter != null ? parameter.getCalibration() : new ImCalibration();
		// The roi must not be null. The first centre is the middle of its float bounds: x 10 and
		// width 4 give a centre x of 12.
		Rectangle2D bounds = roi.getFloatBounds();
		center = new FloatPoint(bounds.getCenterX(), bounds.getCenterY());
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	public void setProperty(String key, Object value) {
		properties.set(key, value);
	}

	public Roi getRoi() {
		return roi;
	}

	/**
	 * Drops the mask ImageJ caches in the rois, which can't be written, before writing the particle.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		for (Roi r : new Roi[]{roi, innerRoi}) {
			if (r != null) r.setImage(null);
		}
		out.defaultWriteObject();
	}

	public String getTitle() {
		return "Particle";
	}

	public boolean isSegmentable() {
		return true;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public void setCenter(double x, double y) {
		center = new FloatPoint(x, y);
	}

	public FloatPoint getCenter() {
		return center;
	}

	/**
	 * Gets the point a distance is measured from: the centre for every source
	 */
	public FloatPoint getCoord(int source) {
		// source is ignored, so getDistWith always measures from the centre.
		return center;
	}

	public double getDistWith(double x, double y, int source) {
		return getCoord(source).getDist(x, y);
	}

	@Override
	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	@Override
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	@Override
	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	@Override
	public double getIntensity() {
		return intensity;
	}

	@Override
	public double getZscore() {
		return zscore;
	}

	/**
	 * Measures the mean intensity in the roi, and its z-score against the signal (0 without one)
	 *
	 * @param ip the channel measured, nothing is measured when it is null
	 * @param signal the statistics of the reference region, such as the cell
	 */
	public void setIntensity(ImageProcessor ip, Signal signal) {
		if (ip != null) {
			intensity = ImStatistics.getStatistics(ip, roi).mean;
			// A null ip leaves intensity and zscore unchanged. Unlike the ImageStatistics
			// overload, this one does not update the properties.
			zscore = signal != null ? signal.getZscore(intensity) : 0;
		}
	}

	/**
	 * Writes the measures to the properties.
	 */
	public void updateShapeProperty() {
		setProperty("AREA", area);
		setProperty("WIDTH", width);
		setProperty("LENGTH", length);
		setProperty("INTENSITY", intensity);
		setProperty("ZSCORE", zscore);
	}

	@Override
	public DoublePolygon getPolygon() {
		return new DoublePolygon(roi);
	}

	/**
	 * The outline sampled every pixel and smoothed by a running mean over n points. It runs inside
	 * the convex parts of the outline and outside its notches, so it crosses the outline where a
	 * constriction begins and ends.
	 */
	@Override
	public DoublePolygon getProfile(int n) {
		// Resampled at one-pixel spacing, so n counts pixels along the outline rather than the
		// roi's vertices.
		FloatPolygon p = roi.getInterpolatedPolygon(1.0, false);
		DoublePolygon profile = new DoublePolygon(Roi.POLYGON);
		for (int i = 0; i < p.npoints; i++) {
			double x = 0, y = 0;
			// The window is n points starting at i - n/2, so n 5 averages points i-2 to i+2. The
			// double modulo wraps around the closed outline: k -1 with 100 points gives index 99.
			for (int k = i - n / 2; k < i - n / 2 + n; k++) {
				int j = (k % p.npoints + p.npoints) % p.npoints;
				x += p.xpoints[j];
				y += p.ypoints[j];
			}
			profile.addPoint(x / n, y / n);
		}
		return profile;
	}

	/**
	 * Sets the shape class and tests the measures against its filter
	 */
	public void setCategory(int category, ShapeFilter[] shapes) {
		this.category = category;
		// With null shapes or a category out of range there is no filter, and the particle is
		// accepted.
		ShapeFilter filter = shapes != null && category >= 0 && category < shapes.length ? shapes[category] : null;
		accepted = filter == null || getAttributes(this, filter, 0).isAccepted();
	}

	public ListOfAttribute getAttributes(Boundary boundary, ShapeFilter filter, int imageSeries) {
		// Only area, width, length and intensity are tested against the filter, not zscore; a null
		// boundary adds no attributes.
		ArrayList<RangeAttribute> attributes = new ArrayList<>();
		if (boundary != null) {
			attributes.add(new RangeAttribute(filter.area, boundary.getArea()));
			attributes.add(new RangeAttribute(filter.width, boundary.getWidth()));
			attributes.add(new RangeAttribute(filter.length, boundary.getLength()));
			attributes.add(new RangeAttribute(filter.intensity, boundary.getIntensity()));
		}
		return new ListOfAttribute(attributes);
	}

	/**
	 * Gets the display settings of the particle's shape class
	 */
	public Display getDisplayFilter() {
		ShapeFilter[] shapes = parameter != null ? parameter.getShapes() : null;
		// Falls back to a Display built on empty properties when there is no parameter or the
		// category is out of range.
		return shapes != null && category >= 0 && category < shapes.length
			? shapes[category].display : new Display(new Property(), "");
	}

	/**
	 * The overlay of the particle's outline
	 */
	public Overlay getOverlayBoundary(boolean selected, boolean labels) {
		Overlay ov = new Overlay();
		Display d = getDisplayFilter();
		// The outline is drawn only when the class's boundary display is active; the rejected
		// colour is used only when the particle is not accepted.
		addToOverlay(roi, ov, d.boundary.isActive(), selected, labels, type, d.rejected.getColor());
		return ov;
	}

	/**
	 * Adds a copy of the roi to the overlay, in the rejected colour when the particle is not
	 * accepted and twice as wide when it is selected.
	 *
	 * @param label the name shown with labels on, or null
	 * @return the roi added, or null when it is not active
	 */
	public Roi addToOverlay(Roi roi, Overlay ov, boolean active, boolean selected, boolean labels, String label,
		Color rejectedColor) {
		if (!active || roi == null) {
			return null;
		}
		// Styling a clone leaves the particle's own roi untouched.
		Roi r = (Roi) roi.clone();
		if (!accepted) {
			r.setStrokeColor(rejectedColor);
		}
		if (selected) {
			// A stroke width of 0 counts as 1, so a selected roi is at least 2 wide; a width of 3
			// becomes 6.
			r.setStrokeWidth(Math.max(r.getStrokeWidth(), 1) * 2);
		}
		if (labels && label != null) {
			r.setName(label);
			ov.drawNames(true);
		}
		ov.add(r);
		return r;
	}

	public ImPosition getImPosition() {
		return position;
	}

	/**
	 * Gets the shape class of the particle, an index in the parameter's shape filters
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * Measures the mean intensity in the roi, and its z-score against the image statistics (mean
	 * and standard deviation)
	 */
	public void setIntensity(ImageProcessor ip, ImageStatistics stats) {
		if (ip != null) {
			intensity = ImStatistics.getStatistics(ip, roi).mean;
			// A missing or zero standard deviation gives a z-score of 0 instead of a division by
			// zero. With a mean of 100, a stdDev of 20 and an intensity of 140, the z-score is 2.
			zscore = stats != null && stats.stdDev > 0 ? (intensity - stats.mean) / stats.stdDev : 0;
			updateShapeProperty();
		}
	}

	public void setChannel(ImChannel channels) {
		this.channels = channels;
	}

	/**
	 * Gets the channel processors of the image position, or null
	 */
	public ImChannel getChannels() {
		return channels;
	}

	/**
	 * Sets the outline found before the roi was replaced by its convex hull
	 */
	public void setInnerRoi(Roi innerRoi) {
		this.innerRoi = innerRoi;
	}

	/**
	 * Sets the medial axis and measures the length and width along it
	 */
	protected void setAxis(DoublePolygon polygon) {
		axis = new Axis(this, polygon);
		// Axis lengths go through the calibration, so length and width are in calibrated units.
		length = calibration.getDistance(axis.getLength());
		width = calibration.getDistance(axis.getWidth());
	}

	/**
	 * Follows the axis along the particle's skeleton: the longest path between two of its ends,
	 * carried on to the outline at both ends. Length and width are measured again.
	 */
	public void updateAxis(ImageProcessor ip, ShapeFilter filter) {
		Rectangle r = roi.getBounds();
		// The mask is the roi's bounds plus a one-pixel margin on each side, so the skeleton never
		// touches the mask edge; the cloned roi is shifted by 1 to match.
		ByteProcessor mask = new ByteProcessor(r.width + 2, r.height + 2);
		Roi local = (Roi) roi.clone();
		local.setLocation(local.getXBase() - r.x + 1, local.getYBase() - r.y + 1);
		mask.setValue(255);
		mask.fill(local);
		mask.skeletonize(255);
		int w = mask.getWidth();
		int start = -1;
		// Scans row by row for the first skeleton pixel; start stays -1 when the skeleton is
		// empty, and the axis is then left unchanged.
		for (int i = 0; i < mask.getPixelCount() && start < 0; i++) {
			start = mask.get(i) != 0 ? i : -1;
		}
		if (start < 0) {
			return;
		}
		int[] previous = new int[mask.getPixelCount()];
		// The first search finds the pixel farthest from the scan start. The second search starts
		// from that pixel and finds the pixel farthest from it, and previous keeps that second
		// search's steps back to its origin.
		int end = getFarthest(mask, getFarthest(mask, start, previous), previous);
		DoublePolygon path = new DoublePolygon(Roi.POLYLINE);
		// Walks previous from the far end to the -1 origin. i % w + r.x - 0.5 is the local column,
		// minus the 1-pixel margin, plus r.x, plus 0.5, which is the pixel centre: local x 1 with
		// r.x 10 gives 10.5.
		for (int i = end; i >= 0; i = previous[i]) {
			path.addPoint(i % w + r.x - 0.5, i / w + r.y - 0.5);
		}
		// A single-pixel path has no direction to extend, so the axis is left as it was.
		if (path.npoints < 2) {
			return;
		}
		DoublePolygon outline = getPolygon();
		DoublePolygon axisPolygon = new DoublePolygon(Roi.POLYLINE);
		// Each end is extended along the direction from a point up to three steps inside the path,
		// so the direction spans several pixels rather than one step. With 10 points, the start
		// uses point 3 and the end uses point 6.
		axisPolygon.addPoint(getPole(path, 0, Math.min(3, path.npoints - 1), outline));
		axisPolygon.addPoint(path);
		axisPolygon.addPoint(getPole(path, path.npoints - 1, Math.max(path.npoints - 4, 0), outline));
		setAxis(axisPolygon);
		updateShapeProperty();
	}

	/**
	 * The skeleton pixel farthest from start, by 8-connected steps; previous gets the path back
	 * (-1 at start).
	 */
	private static int getFarthest(ImageProcessor skeleton, int start, int[] previous) {
		int w = skeleton.getWidth(), h = skeleton.getHeight();
		// -2 marks a pixel not yet visited, and -1 marks the search origin, where the path walk in
		// updateAxis stops.
		java.util.Arrays.fill(previous, -2);
		java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<Integer>();
		queue.add(start);
		previous[start] = -1;
		int last = start;
		while (!queue.isEmpty()) {
			last = queue.poll();
			int x = last % w, y = last / w;
			for (int dy = -1; dy <= 1; dy++) {
				for (int dx = -1; dx <= 1; dx++) {
					int nx = x + dx, ny = y + dy, n = ny * w + nx;
					// Queues every 8-neighbour that lies on the skeleton and has not been visited;
					// marking it here means no pixel is queued twice.
					if (nx >= 0 && ny >= 0 && nx < w && ny < h && previous[n] == -2 && skeleton.get(n) != 0) {
						previous[n] = last;
						queue.add(n);
					}
				}
			}
		}
		// Breadth-first order means the last pixel taken from the queue is among those farthest in
		// steps from start.
		return last;
	}

	/**
	 * Where the path, carried on from its point from through its end, meets the outline; the end
	 * itself when it does not.
	 */
	private static FloatPoint getPole(DoublePolygon path, int end, int from, DoublePolygon outline) {
		FloatPoint e = path.getPoint(end), f = path.getPoint(from);
		double dx = e.x - f.x, dy = e.y - f.y, d = Math.hypot(dx, dy);
		if (d == 0) {
			return e;
		}
		Rectangle2D bounds = outline.getFloatBounds();
		// reach stretches the step (dx, dy) to bounds width plus height, which is no shorter than
		// the bounds' diagonal, so the ray leaves the outline's bounds. Bounds of 20 by 10 with d
		// 2 give a reach of 15, a ray 30 long.
		double reach = (bounds.getWidth() + bounds.getHeight()) / d;
		FloatPoint crossing = Axis.getCrossing(e, dx * reach, dy * reach, outline);
		return crossing != null ? crossing : e;
	}

	/**
	 * Detects the features of the shape class along the axis, listed in the affiliation
	 * (Affiliation.FEATURE); their number is the "FEATURES" property.
	 */
	public void setFeature(ImChannel channel, ShapeFilter filter) {
		ArrayList<Particle> features = affiliation.getList(Affiliation.FEATURE);
		// Earlier features are cleared first, so a second call replaces them; null entries are
		// skipped and not counted.
		features.clear();
		// Uses the axis from updateAxis or setAxis; the FeatureSet's parameter is built on first
		// use here.
		for (Feature feature : filter.feature.getParameter().getFeatures(channel, axis)) {
			if (feature != null) {
				features.add(feature);
			}
		}
		setProperty("FEATURES", features.size());
	}

	public int getSegmentationIndex() {
		return segmentationIndex;
	}

	/**
	 * Sets how many times the particles it comes from were split
	 */
	public void setSegmentationIndex(int segmentationIndex) {
		this.segmentationIndex = segmentationIndex;
	}

	/**
	 * True when the particle may still be split: it is segmentable and was split fewer than
	 * MAX_SEGMENTATION times
	 */
	public boolean toSegment() {
		// With MAX_SEGMENTATION 2, particles at index 0 or 1 may be split, and those at 2 may not.
		return isSegmentable() && segmentationIndex < MAX_SEGMENTATION;
	}

	/**
	 * Splits the particle at its constrictions (watershed of its distance map) and detects the
	 * parts as the image's objects, each tested against the shape filters; a part still rejected
	 * may be split again.
	 *
	 * @param channel the channel processors of the image position
	 * @param parameters the detection settings
	 * @param darkBackground the objects are brighter than the background
	 * @return the parts, accepted or not
	 */
	public Collection<? extends Particle> getSegmentation(ImChannel channel, Parameter parameters, boolean darkBackground) {
		// Without a processor for the particle's channel there is nothing to split, so the
		// particle itself is returned.
		ImageProcessor ip = channel != null ? channel.getProcessor(position.getChannel()) : null;
		if (ip == null) {
			return Collections.singletonList(this);
		}
		// The ImMask is built on the full channel at offset 0, 0 with scale 1 and then given the
		// split roi as its mask.
		ImMask mask = new ImMask(ip, 0, 0, 1, position, parameters);
		mask.setMask(getSplitMask(ip.getWidth(), ip.getHeight()));
		ArrayList<Particle> parts = ListOfBacteria.get(mask, this);
		// A null result from ListOfBacteria.get becomes an empty list, so the caller never
		// receives null.
		return parts != null ? parts : new ArrayList<Particle>();
	}

	/**
	 * A binary mask (objects 255) of the roi split at its constrictions by a watershed of its
	 * distance map
	 */
	protected ImageProcessor getSplitMask(int width, int height) {
		ByteProcessor mask = new ByteProcessor(width, height);
		mask.setValue(255);
		// Only this particle's roi is filled, so other objects in the image never join its parts;
		// the watershed then cuts the filled shape at its narrow necks.
		mask.fill(roi);
		new EDM().toWatershed(mask);
		return mask;
	}
}
