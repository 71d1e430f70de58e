/*
 * Runs the whole bacteria detection on drawn images. Each test paints rods on a dark 220 x 160
 * byte image and builds a Parameter over a base Property: no background, an area minimum of 100,
 * and a first shape filter from 200 to 700 pixels. It then makes an ImMask and lists the particles
 * with ListOfBacteria.get. The accepted helper keeps the particles that pass the filters; rejected
 * ones stay in the full list. The tests cover edge exclusion, half-resolution thresholding, area
 * selections, the order of shape filters, the cut-off warning, a user mask channel, segmentation,
 * chains, maxima detection, the feature search, and saving and loading.
 */
package com.quatetec.microbeJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.Property;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListOfBacteriaTest {

	/**
	 * Holds the saved list file; JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A dark image (10) of 220 x 160. */
	private static ByteProcessor newImage() {
		ByteProcessor ip = new ByteProcessor(220, 160);
		ip.setValue(10);
		ip.fill();
		return ip;
	}

	/** Draws a rod (rounded rectangle) of the value. */
	private static void rod(ImageProcessor ip, int x, int y, int w, int h, int value) {
		ip.setValue(value);
		// The corner arc's diameter is the shorter side, so both ends are fully rounded.
		ip.fill(new Roi(x, y, w, h, Math.min(w, h)));
	}

	/** Four separate rods 40 x 12, one touching the left edge and a small spot. */
	private static ByteProcessor cells() {
		ByteProcessor ip = newImage();
		rod(ip, 20, 20, 40, 12, 200);
		rod(ip, 100, 20, 40, 12, 200);
		rod(ip, 20, 80, 40, 12, 200);
		// This rod stands upright, 12 wide and 40 high, so its orientation differs from the other
		// three.
		rod(ip, 120, 90, 12, 40, 200);
		rod(ip, 0, 130, 30, 12, 200);
		rod(ip, 190, 20, 4, 4, 200);
		return ip;
	}

	/** Two rods 40 x 14 touching by their poles. */
	private static ByteProcessor touching() {
		ByteProcessor ip = newImage();
		rod(ip, 30, 40, 40, 14, 200);
		// The second rod starts at x 66, four pixels before the first ends at 70, so the two merge
		// into one blob.
		rod(ip, 66, 40, 40, 14, 200);
		return ip;
	}

	private static Parameter parameters(Object... keyValues) {
		Property p = new Property();
		// These are set before the caller's pairs, so a pair with the same key is set last, as
		// later tests do with SHAPE_0_MAX_AREA.
		p.set("BACKGROUND", 0);
		p.set("AREA_MIN", 100);
		p.set("SHAPE_0_MIN_AREA", 200);
		p.set("SHAPE_0_MAX_AREA", 700);
		for (int i = 0; i < keyValues.length; i += 2) {
			p.set((String) keyValues[i], keyValues[i + 1]);
		}
		return new Parameter(p);
	}

	private static ArrayList<Particle> detect(ImagePlus imp, Parameter parameters) {
		// Builds the mask from the given parameters and turns it into particles, accepted or not.
		return ListOfBacteria.get(ImMask.getImMask(new ImPlus(imp), 0, 0, parameters, 0, 0));
	}

	private static ArrayList<Particle> accepted(ArrayList<Particle> particles) {
		ArrayList<Particle> accepted = new ArrayList<Particle>();
		for (Particle p : particles) {
			if (p.isAccepted()) {
				accepted.add(p);
			}
		}
		return accepted;
	}

	@Test
	public void detectsOneBacteriaPerCell() {
		ArrayList<Particle> particles = detect(new ImagePlus("cells", cells()), parameters());
		// All six shapes are listed, but only the four whole rods inside the area range are
		// accepted.
		assertEquals(6, particles.size());
		ArrayList<Particle> cells = accepted(particles);
		assertEquals(4, cells.size());
		for (Particle p : cells) {
			assertTrue(p instanceof Bacteria);
			// The tolerances allow for the rasterised round ends: 25 pixels of area, 2 of length
			// and 1.5 of width.
			assertEquals(40 * 12 - 31, p.getArea(), 25);
			assertEquals(40, p.getLength(), 2);
			assertEquals(11, p.getWidth(), 1.5);
			assertEquals(200, p.getIntensity(), 0.01);
		}
		for (Particle p : particles) {
			if (!p.isAccepted()) {
				// the edge cell and the spot under the area minimum are kept, rejected
				assertEquals(0, p.getCategory());
				assertTrue(p.getRoi().getBounds().x == 0 || p.getArea() < 100);
			}
		}
	}

	@Test
	public void keepsEdgeCellsWithoutExclusion() {
		// With edge exclusion off, the rod touching the edge is accepted as well, while the 4 x 4
		// spot stays under the area minimum.
		ArrayList<Particle> particles = detect(new ImagePlus("cells", cells()), parameters("EXCLUDE_ON_EDGES", false));
		// the cut edge cell (30 x 12) passes the area filter too
		assertEquals(5, accepted(particles).size());
	}

	@Test
	public void detectsInTheSelectionAtAnyResolution() {
		ImagePlus imp = new ImagePlus("cells", cells());
		// thresholding at half resolution gives the cells back in image coordinates
		ArrayList<Particle> cells = accepted(detect(imp, parameters("THRESHOLD_RESOLUTION", 0.5)));
		assertEquals(4, cells.size());
		// At half resolution the area may be 40 pixels off and the left edge 1 pixel off, which is
		// looser than at full resolution.
		assertEquals(40 * 12 - 31, cells.get(0).getArea(), 40);
		assertEquals(20, cells.get(0).getRoi().getBounds().x, 1);
		// an area selection limits the detection to it
		imp.setRoi(new Roi(0, 0, 90, 60));
		cells = detect(imp, parameters());
		// Only the rod at 20, 20 lies within the 90 x 60 selection, and nothing outside it is
		// listed, not even as a rejected particle.
		assertEquals(1, cells.size());
		assertEquals(20, cells.get(0).getRoi().getBounds().x);
	}

	@Test
	public void theNextShapeFilterTestsTheOutlineNotTheConvexHull() {
		// an L of 1176 pixels; its convex hull is near twice that
		ByteProcessor ip = newImage();
		ip.setValue(200);
		ip.fill(new Roi(20, 20, 60, 12));
		ip.fill(new Roi(20, 32, 12, 38));
		// The L covers 60 x 12 plus 12 x 38, which is 1176 pixels. Filter 0 measures its convex
		// hull, which goes over its 1500 maximum. Filter 1 measures the outline, which lies within
		// 1000 to 1500, so the L is accepted in category 1.
		ArrayList<Particle> cells = accepted(detect(new ImagePlus("L", ip), parameters("SHAPE_COUNT", 2,
			"SHAPE_0_CONVEX_HULL", true, "SHAPE_0_MAX_AREA", 1500,
			"SHAPE_1_ACTIVE", true, "SHAPE_1_MIN_AREA", 1000, "SHAPE_1_MAX_AREA", 1500)));
		assertEquals(1, cells.size());
		assertEquals(1, cells.get(0).getCategory());
		assertEquals(1176, cells.get(0).getArea(), 1);
	}

	@Test
	public void warnsWhenTheCutOffIsReached() {
		// The warning may go to standard output, so System.out is captured here and restored in
		// finally, even if detection throws.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		ArrayList<Particle> particles;
		try {
			particles = detect(new ImagePlus("cells", cells()), parameters("CUT_OFF", 2));
		} finally {
			System.setOut(out);
		}
		// A cut-off of 2 stops acceptance at two of the four cells.
		assertEquals(2, accepted(particles).size());
		// The warning is searched for in both the captured output and the ImageJ log, whichever
		// one received it.
		String text = log.toString() + (IJ.getLog() != null ? IJ.getLog() : "");
		assertTrue(text, text.contains("Cut-off (2) has been reached"));
	}

	@Test
	public void userMaskReplacesThresholding() {
		// channel 2 is a binary mask holding two of the cells
		ImageStack stack = new ImageStack(220, 160);
		stack.addSlice(cells());
		ByteProcessor mask = new ByteProcessor(220, 160);
		rod(mask, 20, 20, 40, 12, 255);
		rod(mask, 20, 80, 40, 12, 255);
		stack.addSlice(mask);
		ImagePlus imp = new ImagePlus("cells", stack);
		// Two channels, one slice and one frame, so the second slice is read as channel 2.
		imp.setDimensions(2, 1, 1);
		// With BINARY on, the mask decides the particles: only its two rods are listed, not the
		// other shapes in channel 1.
		ArrayList<Particle> particles = detect(imp, parameters("BINARY", true));
		assertEquals(2, particles.size());
		assertEquals(2, accepted(particles).size());
	}

	@Test
	public void segmentsTouchingCells() {
		ImagePlus imp = new ImagePlus("touching", touching());
		// Without segmentation the merged rods form one particle of about twice 40 x 14 = 560
		// pixels, which is over the 700 maximum, so nothing is accepted.
		assertEquals(0, accepted(detect(imp, parameters())).size());
		// With segmentation the blob splits into its two rods, and both are accepted.
		ArrayList<Particle> particles = detect(imp, parameters("SHAPE_0_SEGMENTATION", true));
		assertEquals(2, accepted(particles).size());
		assertEquals(2, particles.size());
	}

	@Test
	public void listsTheCellsOfAChain() {
		ImagePlus imp = new ImagePlus("chain", touching());
		// Raising the maximum to 2000 lets the merged pair pass as one Chain holding two members.
		ArrayList<Particle> chains = detect(imp, parameters("SHAPE_0_CHAIN", true, "SHAPE_0_MAX_AREA", 2000));
		assertEquals(1, chains.size());
		assertTrue(chains.get(0) instanceof Chain);
		assertEquals(2, chains.get(0).affiliation.getList(Affiliation.MEMBER).size());
		// Result mode 1 lists the members instead of the chain; each is near 40 x 14 and points
		// back to its Chain as its parent.
		ArrayList<Particle> members = detect(imp, parameters("SHAPE_0_CHAIN", true, "SHAPE_0_MAX_AREA", 2000,
			"SHAPE_0_CHAIN_ASSOCIATION_RESULT_MODE", 1));
		assertEquals(2, members.size());
		for (Particle p : members) {
			assertEquals(40 * 14, p.getArea(), 100);
			assertTrue(p.affiliation.getList(Affiliation.PARENT).get(0) instanceof Chain);
		}
	}

	@Test
	public void detectsOneParticlePerMaximumWithoutThresholding() {
		ByteProcessor ip = newImage();
		int[][] spots = {{40, 40}, {120, 50}, {80, 120}};
		for (int[] s : spots) {
			// Discs are drawn from radius 8 down to 1, each one 20 brighter than the last, so each
			// spot rises from 40 at its rim to 180 at its centre.
			for (int r = 8; r > 0; r--) {
				ip.setValue(200 - 20 * r);
				ip.fill(new ij.gui.OvalRoi(s[0] - r, s[1] - r, 2 * r, 2 * r));
			}
		}
		// With thresholding off, detection relies on maxima of prominence 50. With the area
		// minimum at 0, each spot gives one accepted Bacteria.
		ArrayList<Particle> particles = detect(new ImagePlus("spots", ip),
			parameters("THRESHOLD_ACTIVE", false, "SHAPE_0_MIN_AREA", 0, "MAXIMA_PROMINENCE", 50));
		assertEquals(3, particles.size());
		for (Particle p : particles) {
			assertTrue(p instanceof Bacteria);
			assertTrue(p.isAccepted());
			// the measured intensity reaches the properties, as the results list them
			assertEquals(p.getIntensity(), p.properties.getD("INTENSITY", Double.NaN), 1e-9);
			assertTrue(p.getIntensity() > 0);
		}
	}

	@Test
	public void findsTheFeaturesOfEachCell() {
		// a rod 100 x 20 (150) with two bright bands across it, at x 45 and 95, on a textured
		// background (10 to 29)
		FloatProcessor fp = new FloatProcessor(160, 80);
		rod(fp, 20, 20, 100, 20, 150);
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 160; x++) {
				fp.setf(x, y, fp.getf(x, y) == 0 ? 10 + (7 * x + 3 * y) % 20
					: (float) (150 + 100 * Math.exp(-Math.pow((x - 45) / 2.0, 2) / 2)
						+ 100 * Math.exp(-Math.pow((x - 95) / 2.0, 2) / 2)));
			}
		}
		// The search runs only when shape filter 0 has SHAPE_0_FEATURE on. Type 1 is Strip, and it
		// is searched on channel 1.
		Parameter parameters = parameters("SHAPE_0_MAX_AREA", 5000, "SHAPE_0_FEATURE", true,
			"FEATURE_TYPE", 1, "FEATURE_SOURCE", "Channel 1");
		ArrayList<Particle> cells = detect(new ImagePlus("bands", fp), parameters);
		assertEquals(1, cells.size());
		ArrayList<Particle> features = cells.get(0).affiliation.getList(Affiliation.FEATURE);
		assertEquals(2, features.size());
		// The feature count is also stored in the cell's FEATURES property.
		assertEquals(2, cells.get(0).properties.getI("FEATURES", 0));
		double[] positions = {((Feature) features.get(0)).getRelativePosition(), ((Feature) features.get(1)).getRelativePosition()};
		java.util.Arrays.sort(positions);
		// On a rod from x 20 to 120, the bands at 45 and 95 lie at (45 - 20) / 100 = 0.25 and (95
		// - 20) / 100 = 0.75.
		assertEquals(0.25, positions[0], 0.02);
		assertEquals(0.75, positions[1], 0.02);
		// without the shape filter's feature on, none
		parameters = parameters("SHAPE_0_MAX_AREA", 5000, "FEATURE_TYPE", 1, "FEATURE_SOURCE", "Channel 1");
		assertEquals(0, detect(new ImagePlus("bands", fp), parameters).get(0).affiliation.getList(Affiliation.FEATURE).size());
	}

	@Test
	public void newParticleSaveAndLoad() throws Exception {
		ListOfBacteria list = new ListOfBacteria();
		// A list used without detection still makes a Bacteria from a plain rectangle: area 300,
		// length 30 and width 10, all taken from the 30 x 10 box.
		Particle p = list.newParticle(new Roi(10, 10, 30, 10), new ImPosition(0, 2, 0, 2));
		assertTrue(p instanceof Bacteria);
		assertEquals("b0", p.type);
		assertEquals(300, p.getArea(), 0.01);
		assertEquals(30, p.getLength(), 0.01);
		assertEquals(10, p.getWidth(), 0.01);
		list.put(2, p);
		// The second particle is named b1, so names are numbered in the order the particles are
		// created.
		list.put(2, list.newParticle(new Roi(50, 10, 30, 10), new ImPosition(0, 2, 0, 2)));
		assertEquals("b1", list.toArray()[1].type);
		File file = folder.newFile("list.ser");
		// A save followed by a load keeps both particles and their area. Loading a file that does
		// not exist gives an empty list rather than an error.
		list.save(file.getPath());
		ListOfBacteria loaded = ListOfBacteria.load(file.getPath());
		assertEquals(2, loaded.toArray().length);
		assertEquals(300, loaded.toArray()[0].getArea(), 0.01);
		assertEquals(0, ListOfBacteria.load(new File(folder.getRoot(), "missing.ser").getPath()).toArray().length);
	}
}
