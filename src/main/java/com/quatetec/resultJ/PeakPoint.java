/*
 * Holds one fitted Gaussian peak and evaluates it at given x values. fwhm is derived once in the
 * constructor as 2√(2 ln 2)·sigma ≈ 2.3548·sigma, e.g. sigma 2 gives about 4.71. Because the
 * fields are public, changing sigma later leaves fwhm stale.
 */
package com.quatetec.resultJ;

public class PeakPoint
// =============================================================================
{
    public double x, amplitude, sigma, fwhm, offset, rSquared;
    public boolean active;

    public PeakPoint(double x)
// -------------------------------------------------------------------------
    {
        // Position only: amplitude, sigma, offset, rSquared and therefore fwhm are NaN, so
        // getValue returns NaN.
        this(x, Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }

    public PeakPoint(double x, double amplitude, double sigma, double offset, double rSquared)
// -------------------------------------------------------------------------
    {
        this.x = x;
        this.amplitude = amplitude;
        this.sigma = sigma;
        this.offset = offset;
        this.rSquared = rSquared;
        fwhm = 2 * Math.sqrt(2 * Math.log(2)) * sigma;
        active = true;
    }

    public double getValue(double x) {
        // Same Gaussian as PeakFunction.getValue, with offset as the background.
        return amplitude * Math.exp(-PeakFunction.sqr((x - this.x) / sigma) / 2) + offset;
    }

    public double[] getValues(double[] x)
    {
        double[] values = new double[x.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = getValue(x[i]);
        }
        return values;
    }

    public boolean isActive()
// -------------------------------------------------------------------------
    {
        return active;
    }

    public void setActive(boolean active)
// -------------------------------------------------------------------------
    {
        this.active = active;
    }

    public PeakPoint duplicate()
// -------------------------------------------------------------------------
    {
        // Recomputes fwhm from sigma and resets active to true, so a copy of an inactive point is
        // active.
        return new PeakPoint(x, amplitude, sigma, offset, rSquared);
    }
}
