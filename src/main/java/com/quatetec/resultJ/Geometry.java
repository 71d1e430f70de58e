package com.quatetec.resultJ;

import java.util.Arrays;

/**
 * Static numeric helpers: statistics, array conversions and interpolation.
 */
public class Geometry
// =============================================================================
{
    /**
     * Statistic names, indexed by the statistic codes of getStat. Codes 14, 16 and 17 are the
     * profile modes that also give bands (mean with mean ± stdev, median with the quartiles);
     * codes 40 and 60 are their upper and lower mean ± stdev bands.
     */
    public static final String[] STATISTIC_NAME = {"Default", "Mean", "Sum", "Max", "Upper Quartile",
        "Median", "Lower Quartile", "Min", "Stdev", "Variance", "SEM", "Count", "Range", "CV", "Mean±SD",
        "Mode", "Median±IQR", "Median±Quartiles"};

    public static final int MEAN = 1;
    public static final int SUM = 2;
    public static final int MAX = 3;
    public static final int UPPER_QUARTILE = 4;
    public static final int MEDIAN = 5;
    public static final int LOWER_QUARTILE = 6;
    public static final int MIN = 7;
    public static final int STDEV = 8;
    public static final int VARIANCE = 9;
    public static final int SEM = 10;
    public static final int COUNT = 11;
    public static final int RANGE = 12;
    public static final int CV = 13;
    public static final int MODE = 15;
    public static final int MEAN_PLUS_STDEV = 40;
    public static final int MEAN_MINUS_STDEV = 60;

    /**
     * Statistic of the values, NaN values left out. Codes 16 and 17 give the median, and any other
     * code (0 and 14 among them) the mean. An empty array gives NaN, but 0 for Sum and Count.
     */
    public static double getStat(int stat, double[] values)
    {
        double[] v = removeNaN(values);
        if (stat == SUM || stat == COUNT) {
            return stat == SUM ? sum(v) : v.length;
        }
        if (v.length == 0) {
            return Double.NaN;
        }
        switch (stat) {
            case MAX:
                return max(v);
            case UPPER_QUARTILE:
                return higherQuartile(v);
            case MEDIAN:
            case 16:
            case 17:
                return median(v);
            case LOWER_QUARTILE:
                return lowerQuartile(v);
            case MIN:
                return min(v);
            case STDEV:
                return stdev(v);
            case VARIANCE:
                return variance(v);
            case SEM:
                return stdev(v) / Math.sqrt(v.length);
            case RANGE:
                return max(v) - min(v);
            case CV:
                return stdev(v) / mean(v);
            case MODE:
                return mode(v);
            case MEAN_PLUS_STDEV:
                return mean(v) + stdev(v);
            case MEAN_MINUS_STDEV:
                return mean(v) - stdev(v);
            default:
                return mean(v);
        }
    }

    public static double mean(double[] values)
    {
        return values.length == 0 ? Double.NaN : sum(values) / values.length;
    }

    public static double sum(double[] values)
    {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }

    public static double min(double[] values)
    {
        double min = Double.NaN;
        for (double value : values) {
            if (Double.isNaN(min) || value < min) {
                min = value;
            }
        }
        return min;
    }

    public static double max(double[] values)
    {
        double max = Double.NaN;
        for (double value : values) {
            if (Double.isNaN(max) || value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Sample variance (n - 1); a single value gives 0.
     */
    public static double variance(double[] values)
    {
        if (values.length < 2) {
            return values.length == 0 ? Double.NaN : 0;
        }
        double mean = mean(values);
        double sum = 0;
        for (double value : values) {
            sum += (value - mean) * (value - mean);
        }
        return sum / (values.length - 1);
    }

    public static double stdev(double[] values)
    {
        return Math.sqrt(variance(values));
    }

    public static double median(double[] values)
    {
        return percentile(values, 0.5);
    }

    public static double lowerQuartile(double[] values)
    {
        return percentile(values, 0.25);
    }

    public static double higherQuartile(double[] values)
    {
        return percentile(values, 0.75);
    }

    /**
     * Percentile interpolated between the sorted values: 0.5 of {1, 2, 3, 4} gives 2.5.
     */
    public static double percentile(double[] values, double fraction)
    {
        if (values.length == 0) {
            return Double.NaN;
        }
        double[] sorted = Arrays.copyOf(values, values.length);
        Arrays.sort(sorted);
        double position = fraction * (sorted.length - 1);
        int index = (int) Math.floor(position);
        if (index >= sorted.length - 1) {
            return sorted[sorted.length - 1];
        }
        return sorted[index] + (position - index) * (sorted[index + 1] - sorted[index]);
    }

    /**
     * Most frequent value; of equally frequent values the smallest.
     */
    public static double mode(double[] values)
    {
        double[] sorted = Arrays.copyOf(values, values.length);
        Arrays.sort(sorted);
        double mode = Double.NaN;
        int best = 0;
        for (int i = 0, count = 0; i < sorted.length; i++) {
            count = (i > 0 && sorted[i] == sorted[i - 1]) ? count + 1 : 1;
            if (count > best) {
                best = count;
                mode = sorted[i];
            }
        }
        return mode;
    }

    public static double[] removeNaN(double[] values)
    {
        int n = 0;
        double[] v = new double[values.length];
        for (double value : values) {
            if (!Double.isNaN(value)) {
                v[n++] = value;
            }
        }
        return n == v.length ? v : Arrays.copyOf(v, n);
    }

    public static double[] toDouble(float[] values)
    {
        double[] d = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            d[i] = values[i];
        }
        return d;
    }
}
