/*
 * Models a Gaussian peak on a constant background, with params laid out as [intensity, background,
 * centre, sigma], and measures the fit as the sum of squared residuals, which the optimizer
 * minimises through value. setProfile must run before anything else: it stores the data and
 * computes the x and y ranges and the mean. It then derives the initial guess, and the steps and
 * bounds from that guess, in that order. The bounds are only checked through fitBounds; value does
 * not apply them.
 */
package com.quatetec.resultJ;

import ij.gui.Roi;

import org.apache.commons.math3.analysis.MultivariateFunction;

public class PeakFunction implements MultivariateFunction
// =============================================================================
{
    /**
     * Stored by reference and paired by index. value and getValues walk x.length and read y at the
     * same index, so y must be at least as long as x.
     */
    protected double[] x, y;
    private double[] params, steps;
    protected double mean;
    protected Range xRange, yRange;
    private Range[] bounds;
    protected double xSeed;
    protected static final int INT = 0;
    protected static final int BGR = 1;
    protected static final int X = 2;
    protected static final int S = 3;

    public void setProfile(double[] x, double[] y, double xSeed)
    {
        this.x = x;
        this.y = y;
        xRange = new Range(x);
        yRange = new Range(y);
        mean = Geometry.mean(y);
        this.xSeed = xSeed;
        params = estimateParameters(xSeed);
        steps = estimateSteps(params);
        // A zero step appears when y or x has no spread, e.g. y all equal to 5 makes the intensity
        // and background steps 0, which become 0.1 so the simplex can still move.
        steps = checkIfZero(steps, .1);
        bounds = estimateBounds(params);
    }

    public void setProfile(double[] x, double[] y)
    {
        setProfile(x, y, Double.NaN);
    }

    public double[] getInitalGuess()
    {
        return params;
    }

    public double[] getSteps()
    {
        return steps;
    }

    public double[] getX()
    {
        return x;
    }

    public double[] getY()
    {
        return y;
    }

    public Range[] getBounds()
    {
        return bounds;
    }

    public void plot(double[] params)
    {
        DoublePolygon.plot("fit", getX(), getY(), getValues(params));
    }

    public void plot(double[] params1, double[] params2)
    {
        DoublePolygon.plot("fit", getX(), new double[][]{getY(), getValues(params1), getValues(params2)});
    }

    /**
     * Fewer than four params, such as the empty array from a failed fit, gives one point at xSeed
     * with every other field NaN.
     */
    public PeakPoint[] getPeakPoints(double[] params)
    {
        PeakPoint p[] = new PeakPoint[1];
        if (params.length > S) {
            p[0] = new PeakPoint(params[X], params[INT], params[S], params[BGR], getRsquared(params));
        }
        else {
            p[0] = new PeakPoint(xSeed);
        }
        return p;
    }

    /**
     * Changes the given array in place and returns that same array.
     */
    public double[] checkIfZero(double[] steps, double value)
    {
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] == 0) {
                steps[i] = value;
            }
        }
        return steps;
    }

    public double[] estimateSteps(double[] params)
    {
        double[] steps = new double[params.length];
        // Each step is a tenth of the matching span, with sigma stepping by 20% of its guess, e.g.
        // an x span of 50 gives a sigma guess of 5 and a step of 1.
        steps[INT] = .1 * yRange.getAmplitude();
        steps[BGR] = .1 * yRange.getAmplitude();
        steps[X] = .1 * xRange.getAmplitude();
        steps[S] = .2 * params[S];
        return steps;
    }

    public Range[] estimateBounds(double[] params)
    {
        Range[] bounds = new Range[params.length];
        bounds[INT] = new Range(.75 * yRange.max, 1.25 * yRange.max);
        bounds[BGR] = new Range(.75 * yRange.min, 1.25 * yRange.min);
        bounds[X] = xRange.duplicate();
        // Sigma may reach half the x span times √(2 ln 2) ≈ 1.1774, e.g. a span of 10 allows up to
        // about 5.89.
        bounds[S] = new Range(0, xRange.getAmplitude() / 2 * Math.sqrt(2 * Math.log(2)));
        return bounds;
    }

    /**
     * Returns false at the first parameter outside its range. It needs setProfile to have set
     * bounds, and params no longer than bounds.
     */
    public boolean fitBounds(double[] params)
    {
        for (int i = 0; i < params.length; i++) {
            if (!bounds[i].contains(params[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The background starts at the y minimum, the intensity at the y span and sigma at a tenth of
     * the x span. The centre is the seed, or mid-x when the seed is NaN, e.g. x from 0 to 100 with
     * no seed gives centre 50 and sigma 10.
     */
    public double[] estimateParameters(double xSeed)
    {
        double[] params = new double[4];
        params[BGR] = yRange.min;
        double xAmplitude = xRange.getAmplitude();
        params[S] = xAmplitude / 10;
        params[INT] = yRange.getAmplitude();
        if (Double.isNaN(xSeed)) {
            params[X] = xRange.min + xAmplitude / 2;
        }
        else {
            params[X] = xSeed;
        }
        return params;
    }

    /**
     * R² = 1 - SSE/SST. When every y is equal SST is 0, so the result is NaN for a perfect fit and
     * -Infinity otherwise.
     */
    public double getRsquared(double[] params)
    {
        double SSE = value(params);
        double SST = 0;
        for (int i = 0; i < y.length; i++) {
            SST += sqr(y[i] - mean);
        }
        return (1 - SSE / SST);
    }

    public double getValue(double[] params, double x)
    {
        // Fewer than four parameters yields NaN, which also makes value and getRsquared NaN.
        if (params == null || S >= params.length) {
            return Double.NaN;
        }
        else {
            // At the centre this gives intensity + background; one sigma away it gives about 0.607
            // × intensity + background.
            return params[INT] * Math.exp(-sqr((x - params[X]) / params[S]) / 2) + params[BGR];
        }
    }

    public double[] getValues(double[] params)
    {
        double[] values = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            values[i] = getValue(params, x[i]);
        }
        return values;
    }

    public DoublePolygon getFittedCurve(double[] params)
    {
        DoublePolygon polygon = new DoublePolygon(Roi.POLYLINE);
        for (int i = 0; i < x.length; i++) {
            polygon.add(x[i], getValue(params, x[i]));
        }
        return polygon;
    }

    @Override
    public double value(double[] params)
    {
        double sum = 0;
        for (int i = 0; i < x.length; i++) {
            sum += sqr(getValue(params, x[i]) - y[i]);
        }
        return sum;
    }

    public static double sqr(double a)
    {
        return (a * a);
    }
}
