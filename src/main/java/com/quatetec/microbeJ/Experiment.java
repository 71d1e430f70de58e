package com.quatetec.microbeJ;

import com.quatetec.resultJ.Data;
import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.Template;

import ij.ImagePlus;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.text.TextWindow;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * An analysis of an image: the bacteria detected with its settings, listed by a ListOfBacteria,
 * and the template of its outputs.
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

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public Experiment(ImagePlus image) {
		this.image = image;
		this.bacteria = new ListOfBacteria();
		this.parameters = bacteria.getParameters();
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	public Template getTemplate() {
		return template;
	}

	/**
	 * Detects the bacteria on every position of the first channel and shows one row per accepted
	 * cell: its image, position and properties (the measures among them).
	 *
	 * @param output 6 shows the rows of the image in a results table, 5 those of the active images
	 * with the outlines drawn on the images, 8 those of the image as MatLab data
	 */
	public void displayEditedExperiment(int output) {
		// reads again the settings edited since
		parameters.setParameter();
		ImagePlus[] images = output == 5 ? ImPlus.getOpenedImagePlus() : new ImagePlus[]{image};
		Result result = new Result(bacteria.getLabel());
		ArrayList<Data> rows = new ArrayList<Data>();
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		for (ImagePlus imp : images) {
			ImPlus im = new ImPlus(imp);
			parameters.image = im;
			parameters.setCalibration(im.getCalibration());
			Overlay overlay = new Overlay();
			for (int pos = 0; pos < imp.getNSlices() * imp.getNFrames(); pos++) {
				ArrayList<Particle> particles = ListOfBacteria.get(ImMask.getImMask(im, 0, pos, parameters, 0, 0));
				// null when escape was pressed or no shape class is active
				if (particles == null) return;
				for (Particle particle : particles) {
					if (!particle.isAccepted()) continue;
					Data row = new Data();
					set(row, keys, "NAME", "b" + (rows.size() + 1));
					set(row, keys, "IMAGE", imp.getTitle());
					set(row, keys, "POSITION", pos + 1);
					for (String key : particle.properties.getKeys()) {
						set(row, keys, key, particle.properties.get(key, null));
					}
					Overlay boundary = particle.getOverlayBoundary(false, false);
					row.addOverlay(boundary);
					for (Roi roi : boundary) {
						overlay.add(roi);
					}
					result.add(row);
					rows.add(row);
				}
			}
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
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			boolean numeric = true;
			for (Data row : rows) {
				numeric &= !(row.get(key) instanceof String);
			}
			text.append(key).append(numeric ? " = [" : " = {");
			for (int i = 0; i < rows.size(); i++) {
				Object value = rows.get(i).get(key);
				if (i > 0) text.append("; ");
				text.append(numeric ? (value != null ? value : "NaN") : "'" + (value != null ? value : "") + "'");
			}
			text.append(numeric ? "];\n" : "};\n");
		}
		return text.toString();
	}
}
