/*
 * Collects, per image position, one particle for each local maximum of a mask's image, so
 * detection can go on without thresholding. set runs ImageJ's MaximumFinder on a copy and turns
 * the areas it returns into rois shifted to the mask's offset; size and toArray then read the
 * stored lists.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ListOfRoi;

import ij.gui.Roi;
import ij.plugin.filter.MaximumFinder;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The local maxima of an image, used when thresholding is off: one particle per maximum, its
 * outline the area around the maximum within the prominence (MAXIMA_PROMINENCE, 10 by default).
 */
public class ListOfMaxima
{
	/**
	 * Keyed by image position; a later set call for the same position replaces that position's
	 * list.
	 */
	private final HashMap<Integer, ArrayList<Particle>> maxima = new HashMap<Integer, ArrayList<Particle>>();

	/**
	 * Finds the maxima of the mask's image (the minima on a bright background) and keeps them at
	 * the mask's position.
	 */
	public void set(ImMask mask, Parameter parameters)
	{
		ImageProcessor ip = mask.getProcessor().duplicate();
		// Inverting the copy turns dark objects on a bright background into maxima, without
		// altering the mask's own processor.
		if (!mask.isDarkBackground(parameters)) ip.invert();
		double prominence = parameters.getD("MAXIMA_PROMINENCE", 10);
		ImageProcessor areas = new MaximumFinder().findMaxima(ip, prominence, ImageProcessor.NO_THRESHOLD, MaximumFinder.IN_TOLERANCE, parameters.isExcludeOnEdges(), false);
		ArrayList<Particle> list = new ArrayList<Particle>();
		if (areas != null)
		{
			Roi[] rois = ListOfRoi.translate(ListOfRoi.getContourRoi(areas, false, true), mask.deltaX, mask.deltaY, 1, mask.position);
			// Ids are -1 and names count up within one call, as "m0", "m1", so the names start
			// again at each position.
			for (Roi roi : rois) list.add(new Particle(-1, "m" + list.size(), roi, mask.position, parameters.getCalibration(), parameters));
		}
		maxima.put(mask.getPosition(), list);
	}

	public int size()
	{
		int size = 0;
		for (ArrayList<Particle> list : maxima.values()) size += list.size();
		return size;
	}

	/**
	 * The maxima found at the image position.
	 */
	public Particle[] toArray(int position)
	{
		ArrayList<Particle> list = maxima.get(position);
		return list != null ? list.toArray(new Particle[0]) : new Particle[0];
	}
}
