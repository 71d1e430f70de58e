/*
 * Immutable record of a fitted peak's position and fit values, copied from a PeakPoint.
 */
package com.quatetec.resultJ.value;

import com.quatetec.resultJ.PeakPoint;

import java.io.Serializable;

/**
 * A position given by a fitted peak, with the fit's width, height and R².
 */
public class PeakFitValue implements Serializable
// =============================================================================
{
    public final double x, amplitude, sigma, fwhm, offset, rSquared;

    private static final long serialVersionUID = 1L;

    /**
     * Each value is read once here; the final fields do not follow later changes to the peak.
     */
    public PeakFitValue(PeakPoint peak)
// -------------------------------------------------------------------------
    {
        x = peak.x;
        amplitude = peak.amplitude;
        sigma = peak.sigma;
        fwhm = peak.fwhm;
        offset = peak.offset;
        rSquared = peak.rSquared;
    }
}
