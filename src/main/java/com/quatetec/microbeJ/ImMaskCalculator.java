/*
 * Builds one binary mask from several channel images. Each channel is thresholded on its own and
 * the results are merged with Blitter operations; the merged mask is enlarged when scale is not 1.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ImProcessor;

import ij.process.AutoThresholder;
import ij.process.Blitter;
import ij.process.ImageProcessor;

/**
 * Mask made from several channels.
 */
public class ImMaskCalculator
{
	/**
	 * Thresholds each channel (Default method, objects brighter than the background) and combines
	 * the channel masks in order, channel i + 1 with the Blitter mode actions[i] (OR past the end of
	 * actions).
	 *
	 * @param scale the mask is enlarged by this factor
	 * @param channels the channel processors, null slots skipped
	 * @param actions the Blitter modes
	 * @return the binary mask (objects 255), or null without any channel
	 */
	public static ImageProcessor getMask(int scale, ImageProcessor[] channels, int[] actions)
	{
		ImageProcessor mask = null;
		int next = 0;
		for (ImageProcessor channel : channels)
		{
			if (channel == null) continue;
			ImageProcessor ip = channel.duplicate();
			// Thresholds a duplicate, so the caller's channel keeps its pixels and threshold; the
			// true flag treats objects as brighter than the background.
			ip.setAutoThreshold(AutoThresholder.Method.Default, true, ImageProcessor.NO_LUT_UPDATE);
			ImageProcessor channelMask = ip.createMask();
			// The first non-null channel's mask is the base, and each later mask is merged into it
			// with the next action. With actions {AND} and three channels the result is (c1 AND
			// c2) OR c3.
			if (mask == null) mask = channelMask;
			else mask.copyBits(channelMask, 0, 0, next < actions.length ? actions[next++] : Blitter.OR);
		}
		if ((mask != null) && (scale != 1))
		{
			mask.setInterpolationMethod(ImageProcessor.NONE);
			mask = ImProcessor.resize(mask, scale);
		}
		return mask;
	}
}
