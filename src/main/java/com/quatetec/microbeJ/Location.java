/*
 * Holds an optional user region and blanks processors outside it, scaling the region to match
 * enlarged images. When no region is set, every method leaves the processor as it is.
 */
package com.quatetec.microbeJ;

import ij.gui.Roi;
import ij.plugin.RoiScaler;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * The region of the image the user selected: the detection is limited to it.
 */
public class Location implements Serializable
{
	private Roi roi;

	private static final long serialVersionUID = 1L;

	public void setRoi(Roi roi)
	{
		this.roi = roi;
	}

	/**
	 * The bounds of the region, or null when no region is set.
	 */
	public Rectangle getBounds()
	{
		return roi != null ? roi.getBounds() : null;
	}

	/**
	 * Clears the processor outside the region.
	 */
	public void set(ImageProcessor ip)
	{
		set(ip, 1);
	}

	/**
	 * Clears the processor outside the region, the processor being the image scaled by scale.
	 */
	public void set(ImageProcessor ip, int scale)
	{
		if ((roi == null) || (ip == null)) return;
		// A scaled copy is used, so the stored roi stays in original image coordinates. A scale of
		// 2 doubles its position and size.
		Roi scaled = scale != 1 ? RoiScaler.scale(roi, scale, scale, false) : roi;
		// Pixels outside the region become 0, which is background in a binary mask.
		ip.setValue(0);
		ip.fillOutside(scaled);
	}

	/**
	 * Takes the mask found for the image scaled by scale: its objects outside the region are
	 * removed.
	 */
	public void setMask(ImageProcessor mask, int scale)
	{
		set(mask, scale);
	}
}
