/*
 * Manages one image's analysis. Detection runs only when the settings differ from the snapshot
 * taken at the last successful detection, so manual edits survive repeated calls. The editing
 * methods (outline, cut, slice, add) change the shared list and then redraw it through update. The
 * result output detects again when needed, builds one row per accepted cell, and shows them either
 * as a results table or as MatLab text.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.Data;
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.FloatPoint;
import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.Template;
import com.quatetec.resultJ.panels.PanelTreeFrame;

import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.ShapeRoi;
import ij.process.FloatPolygon;
import ij.text.TextWindow;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * An analysis of an image: the bacteria detected with its settings and edited since, listed by a
 * ListOfBacteria, and the template of its outputs.
 */
public class Experiment {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public final ImagePlus image;
	public final ListOfBacteria bacteria;
	/** The detection settings, those of the list, edited in its settings panel. */
	public final Parameter parameters;
	private final Template template = new Template();
	/** The settings of the last detection into the list, null before the first. */
	private Property detected;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public Experiment(ImagePlus image) {
		this.image = image;
		this.bacteria = new ListOfBacteria();
		// This is the list's own Parameter object, so changes made through either reference are
		// seen by both.
		this.parameters = bacteria.getParameters();
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	public Template getTemplate() {
		return template;
	}

	/**
	 * The experiment of the editor open on the image, its bacteria detected, or null.
	 */
	public static Experiment get(ImagePlus imp) {
		PanelTreeFrame frame = PanelTreeFrame.getFrame(imp);
		// Calling this may run detection again, which clears any edits when the settings have
		// changed.
		return frame != null && frame.getExperiment().detect() ? frame.getExperiment() : null;
	}

	/**
	 * Detects the bacteria of the image into the list when the settings have changed since the
	 * last detection, or when none was run; otherwise the list keeps its edits.
	 *
	 * @return false when escape was pressed or no shape class is active
	 */
	public boolean detect() {
		if (parameters.equals(detected)) return true;
		// reads again the settings edited since
		parameters.setParameter();
		// The list is cleared before detection, so earlier edits are lost whenever detection runs.
		bacteria.clear();
		boolean done = detect(image, bacteria);
		// A duplicate is stored so that later edits to the live settings compare as unequal; after
		// a failure it is null, so the next call detects again.
		detected = done ? parameters.duplicate() : null;
		// The display is redrawn even after a failure, showing whatever detection left in the
		// list.
		update();
		return done;
	}

	/**
	 * Detects the bacteria on every position of the first channel of the image into the list, with
	 * the list's settings.
	 */
	private static boolean detect(ImagePlus imp, ListOfParticle list) {
		Parameter parameters = list.getParameters();
		ImPlus im = new ImPlus(imp);
		parameters.image = im;
		parameters.setCalibration(im.getCalibration());
		// Only channel 0 is detected, and positions run over every slice of every frame.
		for (int pos = 0; pos < imp.getNSlices() * imp.getNFrames(); pos++) {
			ArrayList<Particle> particles = ListOfBacteria.get(ImMask.getImMask(im, 0, pos, parameters, 0, 0));
			// null when escape was pressed or no shape class is active
			if (particles == null) return false;
			for (Particle particle : particles) {
				list.put(pos, particle);
			}
		}
		return true;
	}

	/**
	 * Shows the list as it is: the outlines of its cells on the image, the rejected ones in their
	 * colour, and its rows on the edit pages.
	 */
	public void update() {
		Overlay overlay = new Overlay();
		for (Particle particle : bacteria.toArray()) {
			for (Roi roi : particle.getOverlayBoundary(false, false)) {
				overlay.add(roi);
			}
		}
		image.setOverlay(overlay);
		bacteria.fireStateChanged();
	}

	/**
	 * The position of the image's current plane in the first channel, as detection gives it.
	 */
	public ImPosition getImPosition() {
		// With 5 slices, frame t = 2 and slice z = 3, for example, this gives (2 - 1) * 5 + 3 - 1
		// = 7.
		int pos = (image.getT() - 1) * image.getNSlices() + image.getZ() - 1;
		return new ImPosition(new ImPlus(image), 0, pos, image.getZ() - 1, image.getT() - 1);
	}

	/**
	 * The point of the image under the mouse.
	 */
	public FloatPoint getPoint(MouseEvent e) {
		ImageCanvas canvas = image.getCanvas();
		return new FloatPoint(canvas.offScreenXD(e.getX()), canvas.offScreenYD(e.getY()));
	}

	/**
	 * The cell of the image's current plane under the mouse, or null.
	 */
	public Particle getParticle(MouseEvent e) {
		FloatPoint p = getPoint(e);
		for (Particle particle : bacteria.toArray(getImPosition().getPosition())) {
			// Coordinates are truncated to whole pixels, and the first cell in list order that
			// contains the point wins.
			if (particle.getRoi().contains((int) p.x, (int) p.y)) return particle;
		}
		return null;
	}

	/**
	 * Adds a cell of the roi at the position, measured as the detected ones are.
	 */
	public void add(Roi roi, ImPosition position) {
		// ImageJ positions are 1-based, while ImPosition slices and frames start at 0.
		roi.setPosition(0, position.getSlice() + 1, position.getFrame() + 1);
		// The cast assumes the list's newParticle returns a Bacteria.
		Bacteria cell = (Bacteria) bacteria.newParticle(roi, position);
		cell.setIntensity(new ImPlus(image).getProcessor(0, position.getSlice(), position.getFrame()));
		bacteria.put(position.getPosition(), cell);
	}

	/**
	 * Adds the object under the point as a cell, outlined at the detection threshold.
	 */
	public void outline(FloatPoint p) {
		ImPosition position = getImPosition();
		// Every object at the threshold that contains the point is added, so overlapping regions
		// can add several cells.
		for (Roi roi : ImMask.getImMask(new ImPlus(image), position, parameters, 0, 0).getRoi(false, true)) {
			if (roi.contains((int) p.x, (int) p.y)) add(roi, position);
		}
		update();
	}

	/**
	 * Cuts the cells of the image's current plane that the segment from p1 to p2 crosses, along
	 * its line.
	 */
	public void cut(FloatPoint p1, FloatPoint p2) {
		DoublePolygon line = new DoublePolygon(Roi.POLYLINE);
		line.addPoint(p1);
		line.addPoint(p2);
		for (Particle particle : bacteria.toArray(getImPosition().getPosition())) {
			// At least two crossings means the segment meets the outline on both sides of that
			// cell.
			if (line.getIntersection(particle.getPolygon()).npoints >= 2) cut(particle, p1, p2);
		}
		update();
	}

	/**
	 * Cuts the cell in two across its axis at the point: along the line through the point square
	 * to the side of the axis nearest to it.
	 */
	public void slice(Particle particle, FloatPoint p) {
		DoublePolygon axis = particle.axis != null ? particle.axis.get(0) : null;
		if (axis == null || axis.npoints < 2) return;
		int i = axis.getProjectionOrthogonal(p).index;
		// (-dy, dx) of the axis segment i to i + 1 gives a second point perpendicular to it. For a
		// segment from (0, 0) to (1, 0), for example, the cut runs vertically through p.
		cut(particle, p, new FloatPoint(p.x - axis.ypoints[i + 1] + axis.ypoints[i], p.y + axis.xpoints[i + 1] - axis.xpoints[i]));
		update();
	}

	/**
	 * Cuts the cell along the line through p1 and p2: the parts on each side become cells in its
	 * place. Nothing is cut when the line misses the cell.
	 */
	private void cut(Particle particle, FloatPoint p1, FloatPoint p2) {
		double dx = p2.x - p1.x, dy = p2.y - p1.y;
		// The direction is scaled to the image's width plus height, so the half plane covers every
		// cell of the image.
		double reach = (image.getWidth() + image.getHeight()) / Math.hypot(dx, dy);
		dx *= reach;
		dy *= reach;
		// the half plane on one side of the line
		FloatPolygon half = new FloatPolygon();
		half.addPoint(p1.x - dx, p1.y - dy);
		half.addPoint(p1.x + dx, p1.y + dy);
		// These two corners are shifted by (dy, -dx), perpendicular to the line, which closes a
		// rectangle on one side of it.
		half.addPoint(p1.x + dx + dy, p1.y + dy - dx);
		half.addPoint(p1.x - dx + dy, p1.y - dy - dx);
		ShapeRoi side = new ShapeRoi(new PolygonRoi(half, Roi.POLYGON));
		Roi[] left = new ShapeRoi(particle.getRoi()).and(side).getRois();
		// ShapeRoi.not subtracts, so right is what lies outside the half plane.
		Roi[] right = new ShapeRoi(particle.getRoi()).not(side).getRois();
		// When either side is empty the line misses the cell, and it is kept whole.
		if (left.length == 0 || right.length == 0) return;
		bacteria.remove(particle);
		ArrayList<Roi> pieces = new ArrayList<Roi>(Arrays.asList(left));
		pieces.addAll(Arrays.asList(right));
		for (Roi piece : pieces) {
			// Each side may split into several disconnected pieces, and each piece becomes its own
			// cell at the original position.
			add(piece, particle.getImPosition());
		}
	}

	/**
	 * Shows one row per accepted cell of the list, as edited since its detection: its image,
	 * position and properties (the measures among them), with its features as child rows.
	 * The list is detected anew when the settings have changed.
	 *
	 * @param output 6 shows the rows of the image in a results table, 5 those of the active images
	 * with the outlines drawn on the images, 8 those of the image as MatLab data
	 */
	public void displayEditedExperiment(int output) {
		if (!detect()) return;
		// Output 5 runs over every open image, while the other outputs use only this image.
		ImagePlus[] images = output == 5 ? ImPlus.getOpenedImagePlus() : new ImagePlus[]{image};
		Result result = new Result(bacteria.getLabel());
		ArrayList<Data> rows = new ArrayList<Data>();
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		for (ImagePlus imp : images) {
			// the other images are detected with the same settings, and their cells not kept
			ListOfParticle list = bacteria;
			// If detection fails on any other image, the method returns and nothing is shown.
			if (imp != image && !detect(imp, list = new ListOfBacteria(parameters))) return;
			Overlay overlay = new Overlay();
			for (Particle particle : list.toArray()) {
				if (!particle.isAccepted()) continue;
				Data row = new Data();
				set(row, keys, "NAME", "b" + (rows.size() + 1));
				set(row, keys, "IMAGE", imp.getTitle());
				set(row, keys, "POSITION", particle.getImPosition().getPosition() + 1);
				for (String key : particle.properties.getKeys()) {
					set(row, keys, key, particle.properties.get(key, null));
				}
				Overlay boundary = particle.getOverlayBoundary(false, false);
				row.addOverlay(boundary);
				for (Roi roi : boundary) {
					overlay.add(roi);
				}
				Result features = new Result("Features");
				for (Particle feature : particle.affiliation.getList(Affiliation.FEATURE)) {
					Data child = new Data();
					for (String key : feature.properties.getKeys()) {
						child.set(key, feature.properties.get(key, null));
					}
					features.add(child);
				}
				result.add(row, features);
				rows.add(row);
			}
			// Only output 5 replaces the images' overlays.
			if (output == 5) imp.setOverlay(overlay);
		}
		if (output == 8) {
			new TextWindow("MatLab Data", getMatLab(keys, rows), 600, 400);
		}
		else result.show();
	}

	private static void set(Data row, LinkedHashSet<String> keys, String key, Object value) {
		row.set(key, value);
		keys.add(key);
	}

	/**
	 * The rows as MatLab statements, one column vector per key: numbers in [], text in {}.
	 */
	static String getMatLab(LinkedHashSet<String> keys, ArrayList<Data> rows) {
		// For example, keys NAME and AREA with the rows (b1, 2.5) and (b2, missing) give "NAME =
		// {'b1'; 'b2'};" and "AREA = [2.5; NaN];".
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			boolean numeric = true;
			for (Data row : rows) {
				// A single String value anywhere in the column makes the whole column text.
				numeric &= !(row.get(key) instanceof String);
			}
			text.append(key).append(numeric ? " = [" : " = {");
			for (int i = 0; i < rows.size(); i++) {
				Object value = rows.get(i).get(key);
				if (i > 0) text.append("; ");
				// A missing value is written as NaN in a numeric column and as '' in a text
				// column.
				text.append(numeric ? (value != null ? value : "NaN") : "'" + (value != null ? value : "") + "'");
			}
			text.append(numeric ? "];\n" : "};\n");
		}
		return text.toString();
	}
}
