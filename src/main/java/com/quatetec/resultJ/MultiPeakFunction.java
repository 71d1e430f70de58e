/*
 * Extends the single Gaussian peak model to several peaks that share one background, for fitting a
 * profile. Every method depends on one flat parameter layout, and getIndex and getPeakCount are
 * the only places that translate between peak numbers and array slots. estimateParameters seeds
 * one peak per prominent local maximum. estimateSteps and estimateBounds size the search around
 * that array, and getValue and getPeakPoints read it back, so all of them rely on the same length
 * rule.
 */
package com.quatetec.resultJ;

/**
 * Sum of Gaussian peaks over one background: y = BGR + sum of INT * exp(-((x - X) / S)^2 / 2).
 * The first four parameters are those of PeakFunction; each further peak adds INT, X and S.
 */
public class MultiPeakFunction extends PeakFunction
// =============================================================================
{
    /**
     * BGR is shared, so each peak after the first adds three slots, not four.
     */
    private static final int PEAK_SIZE = 3;

    /**
     * One peak per local maximum that stands out of the profile by at least a fifth of its span,
     * a maximum being the highest value within a tenth of the profile on each side. With none, a
     * single peak at the seed or the x midpoint.
     */
    @Override
    public double[] estimateParameters(double xSeed)
    {
        double[] single = super.estimateParameters(xSeed);
        int n = y.length;
        // A maximum must beat every sample within this half-window. With 50 samples the
        // half-window is 5, and it is never below 2 for short profiles.
        int window = Math.max(2, n / 10);
        double[] peaks = new double[0];
        for (int i = 0; i < n; i++) {
            double height = y[i] - yRange.min;
            // Heights are measured from the profile minimum. The zero test still drops a flat
            // profile, where the span and every height are 0.
            if (height < .2 * yRange.getAmplitude() || height == 0) {
                continue;
            }
            boolean maximum = true;
            for (int j = Math.max(0, i - window); j <= Math.min(n - 1, i + window) && maximum; j++) {
                // Equal values count as lower only on the right, so on a plateau only its leftmost
                // sample is kept, not every sample of it.
                maximum = y[j] < y[i] || (y[j] == y[i] && j >= i);
            }
            if (maximum) {
                // Found peaks are stored as pairs, x first and height second.
                peaks = java.util.Arrays.copyOf(peaks, peaks.length + 2);
                peaks[peaks.length - 2] = x[i];
                peaks[peaks.length - 1] = height;
            }
        }
        if (peaks.length == 0) {
            return single;
        }
        int count = peaks.length / 2;
        // The length is 4 + 3 × (count − 1), so 3 peaks need 10 slots.
        double[] params = new double[4 + PEAK_SIZE * (count - 1)];
        params[BGR] = yRange.min;
        for (int p = 0; p < count; p++) {
            params[getIndex(p, INT)] = peaks[2 * p + 1];
            params[getIndex(p, X)] = peaks[2 * p];
            // The single-peak width is shared out: a width of 6 with 3 peaks starts each peak at
            // 2.
            params[getIndex(p, S)] = single[S] / count;
        }
        return params;
    }

    @Override
    public double[] estimateSteps(double[] params)
    {
        double[] steps = new double[params.length];
        steps[BGR] = .1 * yRange.getAmplitude();
        for (int p = 0; p < getPeakCount(params); p++) {
            steps[getIndex(p, INT)] = .1 * yRange.getAmplitude();
            // X steps shrink with the peak count, so with an x span of 100 and 2 peaks each X
            // moves by 5.
            steps[getIndex(p, X)] = .1 * xRange.getAmplitude() / getPeakCount(params);
            // The S step is relative to the current width rather than to a data span.
            steps[getIndex(p, S)] = .2 * params[getIndex(p, S)];
        }
        return steps;
    }

    @Override
    public Range[] estimateBounds(double[] params)
    {
        Range[] single = super.estimateBounds(params);
        Range[] bounds = new Range[params.length];
        bounds[BGR] = single[BGR];
        for (int p = 0; p < getPeakCount(params); p++) {
            // Each amplitude may range from 0 to a quarter above the y span, so negative peaks are
            // excluded.
            bounds[getIndex(p, INT)] = new Range(0, 1.25 * yRange.getAmplitude());
            bounds[getIndex(p, X)] = single[X].duplicate();
            bounds[getIndex(p, S)] = single[S].duplicate();
        }
        return bounds;
    }

    @Override
    public double getValue(double[] params, double x)
    {
        // An array too short to hold the first peak's S slot describes no curve.
        if (params == null || S >= params.length) {
            return Double.NaN;
        }
        double value = params[BGR];
        for (int p = 0; p < getPeakCount(params); p++) {
            // Each term is a Gaussian of height INT centred at X. At x = X ± S it has fallen to
            // about 0.61 of INT.
            value += params[getIndex(p, INT)] * Math.exp(-sqr((x - params[getIndex(p, X)]) / params[getIndex(p, S)]) / 2);
        }
        return value;
    }

    /**
     * One PeakPoint per fitted peak, each with the shared background and the fit's R²; an empty
     * fit gives the seed position alone.
     */
    @Override
    public PeakPoint[] getPeakPoints(double[] params)
    {
        // Arrays too short to hold a width defer to PeakFunction.
        if (params.length <= S) {
            return super.getPeakPoints(params);
        }
        double rSquared = getRsquared(params);
        PeakPoint[] points = new PeakPoint[getPeakCount(params)];
        for (int p = 0; p < points.length; p++) {
            // The width enters getValue squared, so a negative S fits the same curve, and abs
            // reports it as positive.
            points[p] = new PeakPoint(params[getIndex(p, X)], params[getIndex(p, INT)], Math.abs(params[getIndex(p, S)]),
                params[BGR], rSquared);
        }
        return points;
    }

    private static int getPeakCount(double[] params)
    {
        // The division is integer division: 4 slots give 1 peak, 7 give 2 and 10 give 3.
        return 1 + (params.length - 4) / PEAK_SIZE;
    }

    /**
     * Index of a peak's INT, X or S parameter: peak 0 uses the PeakFunction slots, peak p > 0 the
     * p-th triple after them.
     */
    private static int getIndex(int peak, int parameter)
    {
        if (peak == 0) {
            return parameter;
        }
        // Any parameter other than INT and X is taken as S. For example, the X of peak 2 is at 4 +
        // 3 + 1 = 8.
        int offset = parameter == INT ? 0 : parameter == X ? 1 : 2;
        return 4 + PEAK_SIZE * (peak - 1) + offset;
    }
}
