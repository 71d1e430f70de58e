/*
 * Finds spot-like features with a Laplacian of Gaussian at a chosen sigma.
 */
package com.quatetec.resultJ;

import ij.plugin.filter.GaussianBlur;
import ij.process.FloatProcessor;

/**
 * Laplacian of Gaussian: a Gaussian blur followed by the Laplacian, scaled by sigma² so that
 * responses of different radii compare.
 */
public class LoG_Filter
// =============================================================================
{
    /**
     * 3 x 3 Laplacian kernel whose weights sum to 0, so a flat region gives 0.
     */
    private static final float[] LAPLACIAN = {0, 1, 0, 1, -4, 1, 0, 1, 0};

    /**
     * Filters fp in place.
     *
     * @param radius sigma of the Gaussian, in pixels
     * @param invert negates the result, so that bright spots give positive peaks
     */
    public void run(FloatProcessor fp, double radius, boolean invert)
    {
        // 0.002 is the accuracy passed to ImageJ's Gaussian blur, the same sigma on both axes.
        new GaussianBlur().blurGaussian(fp, radius, radius, 0.002);
        fp.convolve(LAPLACIAN, 3, 3);
        // Example: radius 2 multiplies by 4, or by -4 when inverted.
        fp.multiply((invert ? -1 : 1) * radius * radius);
    }
}
