/*
 * Builds sampled sums of Gaussians over a constant offset and checks that PeakFit recovers the
 * peaks made: one peak with its centre, width and amplitude in the default mode, two separated
 * peaks in multi mode, and a fall-back to the seed when the optimizer gets too few evaluations.
 * doFit returns the fitted parameters, which getPeakPoints and getRsquared then read.
 */
package com.quatetec.resultJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PeakFitTest
{
    /**
     * n points from 0 in steps of 0.5, so 61 points reach 30 and 81 reach 40.
     */
    private static double[] x(int n)
    {
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = i * 0.5;
        }
        return x;
    }

    /**
     * Peaks come in triples of amplitude, centre and sigma, each Gaussian added to the offset.
     */
    private static double[] gaussians(double[] x, double offset, double... peaks)
    {
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = offset;
            for (int p = 0; p < peaks.length; p += 3) {
                y[i] += peaks[p] * Math.exp(-PeakFunction.sqr((x[i] - peaks[p + 1]) / peaks[p + 2]) / 2);
            }
        }
        return y;
    }

    @Test
    public void findsTheMadePeakWithItsWidth()
    {
        double[] x = x(61);
        double[] y = gaussians(x, 10, 100, 12, 2);
        PeakFit fit = new PeakFit();
        // Called with NaN and 5000, as the failing case below calls it with a seed of 4 and 2
        // evaluations; sigma is compared by its absolute value since its sign is not fixed by the
        // fit.
        double[] params = fit.doFit(x, y, Double.NaN, 5000);
        PeakPoint peak = fit.getPeakPoints(params)[0];
        assertEquals(12, peak.x, 0.05);
        assertEquals(2, Math.abs(peak.sigma), 0.05);
        assertEquals(100, peak.amplitude, 1);
        assertEquals(1, fit.getRsquared(params), 1e-3);
    }

    @Test
    public void multiModeSeparatesTwoPeaks()
    {
        double[] x = x(81);
        double[] y = gaussians(x, 5, 80, 10, 1.5, 50, 28, 2);
        PeakFit fit = new PeakFit(PeakFit.MODE_MULTI);
        // Peaks made at 10 and 28 are expected back in that order, the second with an r-squared of
        // its own above 0.99.
        double[] params = fit.doFit(x, y, Double.NaN, 20000);
        PeakPoint[] peaks = fit.getPeakPoints(params);
        assertEquals(2, peaks.length);
        assertEquals(10, peaks[0].x, 0.1);
        assertEquals(28, peaks[1].x, 0.1);
        assertEquals(1.5, peaks[0].sigma, 0.1);
        assertTrue(peaks[1].rSquared > 0.99);
    }

    @Test
    public void aFailedFitFallsBackToTheSeed()
    {
        double[] x = x(21);
        PeakFit fit = new PeakFit();
        // two evaluations are too few: the optimizer gives up and the fit is empty
        double[] params = fit.doFit(x, gaussians(x, 0, 10, 5, 1), 4, 2);
        assertEquals(0, params.length);
        // With no fitted parameters the single point falls back to the seed x of 4.
        assertEquals(4, fit.getPeakPoints(params)[0].x, 0);
    }
}
