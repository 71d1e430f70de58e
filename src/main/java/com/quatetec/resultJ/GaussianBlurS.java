/*
 * Wraps ImageJ's Gaussian blur in a static call; each call creates a fresh filter instance, so no
 * state is kept between calls.
 */
package com.quatetec.resultJ;

import ij.plugin.filter.GaussianBlur;
import ij.process.FloatProcessor;

/**
 * Gaussian blur callable without an instance of the ImageJ filter.
 */
public class GaussianBlurS
// =============================================================================
{
    /**
     * Blurs the processor in place.
     */
    public static void blurFloat(FloatProcessor ip, double sigmaX, double sigmaY, double accuracy)
    {
        new GaussianBlur().blurFloat(ip, sigmaX, sigmaY, accuracy);
    }
}
