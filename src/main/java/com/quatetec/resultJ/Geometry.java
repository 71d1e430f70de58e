/*
 * Provides static numeric routines over plain arrays that share no state. NaN stands for a missing
 * value throughout: getStat drops NaN values before dispatching on a statistic code. The row,
 * float, Number and filter variants all end in getStat or in the double[] helpers after converting
 * their input. Float and Number overloads convert to double, compute, and convert back where they
 * return float. Most routines return new arrays; fill is the one that writes into its argument.
 */
package com.quatetec.resultJ;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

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

    /**
     * Short labels of the same codes, for narrow lists.
     */
    public static final String[] STATISTIC_NAME_SHORT = {"default", "mean", "sum", "max", "upper q.",
        "median", "lower q.", "min", "stdev", "var.", "SEM", "count", "range", "CV", "mean±SD", "mode",
        "median±IQR", "median±Q."};

    /**
     * Codes 14, 16 and 17 have no constant here; getStat and getStatNumber match them by number.
     */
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
        // NaN values are dropped first, so {2, NaN, 4} gives a count of 2 and a mean of 3.
        double[] v = removeNullValues(values);
        // Sum and Count are answered before the empty check, which is why an empty or all-NaN
        // array gives 0 for them rather than NaN.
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
                // Standard error from the sample stdev; a single value has stdev 0 and so an SEM
                // of 0.
                return stdev(v) / Math.sqrt(v.length);
            case RANGE:
                return max(v) - min(v);
            case CV:
                // CV is relative to the mean, so a mean of 0 gives an infinite or NaN result.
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
        // Does not drop NaN; any NaN value makes the mean NaN.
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

    public static double min(double a, double b)
    {
        return Math.min(a, b);
    }

    /**
     * A NaN start is replaced by the first value, and a later NaN never compares below the current
     * minimum. NaN values are therefore skipped unless all of them are NaN: {NaN, 3, NaN} gives 3,
     * and an empty array gives NaN.
     */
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

    /**
     * Same rule as min with the comparison reversed.
     */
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
        // Sum of squared deviations over n - 1: {2, 4, 6} has mean 4 and squares 4 + 0 + 4 = 8, so
        // the variance is 8 / 2 = 4.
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
        // Sorting a copy leaves the caller's array in its original order.
        double[] sorted = Arrays.copyOf(values, values.length);
        Arrays.sort(sorted);
        // Example: 0.25 of {1, 2, 3, 4} gives position 0.75 and index 0, so the result is 1 + 0.75
        // × 1 = 1.75.
        double position = fraction * (sorted.length - 1);
        int index = (int) Math.floor(position);
        // A fraction of 1 or above lands on or past the last index and gives the largest value.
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
        // count is the length of the current run of equal sorted values, and only a strictly
        // longer run replaces the mode, so among equal runs the first and smallest value stays.
        // {3, 1, 3, 1, 2} sorts to 1, 1, 2, 3, 3 and gives 1; an empty array gives NaN.
        for (int i = 0, count = 0; i < sorted.length; i++) {
            count = (i > 0 && sorted[i] == sorted[i - 1]) ? count + 1 : 1;
            if (count > best) {
                best = count;
                mode = sorted[i];
            }
        }
        return mode;
    }

    /**
     * The values without NaN, which stands for a missing value.
     */
    public static double[] removeNullValues(double[] values)
    {
        int n = 0;
        // The result is always a new array trimmed to the kept values, so callers may change it
        // without touching the input.
        double[] v = new double[values.length];
        for (double value : values) {
            if (!Double.isNaN(value)) {
                v[n++] = value;
            }
        }
        return n == v.length ? v : Arrays.copyOf(v, n);
    }

    public static float getStat(int stat, float[] values)
    {
        // Computes in double and narrows the result to float.
        return (float) getStat(stat, toDouble(values));
    }

    /**
     * Statistic of each row.
     */
    public static double[] getStat(int stat, double[][] values)
    {
        // Rows are independent and may differ in length; an empty row gives NaN, or 0 for Sum and
        // Count.
        double[] r = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = getStat(stat, values[i]);
        }
        return r;
    }

    public static float[] getStat(int stat, float[][] values)
    {
        float[] r = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = getStat(stat, values[i]);
        }
        return r;
    }

    /**
     * Statistic as a Number: a Deviation for the codes with bands (14: mean with mean ± stdev, 16
     * and 17: median with the quartiles), a Float for the others.
     */
    public static Number getStatNumber(int stat, float[] values)
    {
        switch (stat) {
            case 14:
                // Each of the three parts is a separate getStat call on the same values, and each
                // call drops NaN on its own.
                return new Deviation(getStat(MEAN, values), getStat(MEAN_MINUS_STDEV, values),
                        getStat(MEAN_PLUS_STDEV, values));
            case 16:
            case 17:
                return new Deviation(getStat(MEDIAN, values), getStat(LOWER_QUARTILE, values),
                        getStat(UPPER_QUARTILE, values));
            default:
                return getStat(stat, values);
        }
    }

    public static float max(float[] values)
    {
        // Drops NaN explicitly, then narrows to float; an empty or all-NaN array gives NaN.
        return (float) max(removeNullValues(toDouble(values)));
    }

    public static double min(float[] values)
    {
        return min(toDouble(values));
    }

    public static double mean(float[] values)
    {
        return mean(toDouble(values));
    }

    public static double median(float[] values)
    {
        return median(toDouble(values));
    }

    public static double lowerQuartile(float[] values)
    {
        return lowerQuartile(toDouble(values));
    }

    public static double higherQuartile(float[] values)
    {
        return higherQuartile(toDouble(values));
    }

    public static Range range(Number[] values)
    {
        return new Range(toDouble(values));
    }

    public static double getPearsonCoefficient(float[] values1, float[] values2)
    {
        // The library rejects arrays of different lengths or with fewer than two values; NaN
        // values are not dropped here.
        return new PearsonsCorrelation().correlation(toDouble(values1), toDouble(values2));
    }

    /**
     * Orientation of the line from p1 to p2: its angle from the +y axis, in the sense of
     * DoublePolygon.rotate, so that rotating by minus this angle turns the line onto +y.
     */
    public static double getSignedOrientation(FloatPoint p1, FloatPoint p2)
    {
        // atan2 takes x before y, so the angle is measured from +y: p2 - p1 = (0, 1) gives 0, and
        // (1, 0) gives π/2.
        return Math.atan2(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * Linear resampling to size values spread evenly from the first to the last value.
     */
    public static double[] interpolate(double[] values, int size)
    {
        double[] r = new double[size];
        for (int i = 0; i < size; i++) {
            // Sample i sits at relative position i / (size - 1), so {0, 10} resampled to 3 gives
            // 0, 5 and 10. A size of 1 takes the first value, and a size of 0 gives an empty
            // array.
            r[i] = valueAt(size > 1 ? (double) i / (size - 1) : 0, values);
        }
        return r;
    }

    public static float[] interpolate(float[] values, int size)
    {
        return toFloat(interpolate(toDouble(values), size));
    }

    /**
     * Value at a relative position from 0 (first value) to 1 (last value), linearly interpolated.
     */
    public static double interpolate(double position, float[] values)
    {
        return valueAt(position, toDouble(values));
    }

    private static double valueAt(double position, double[] values)
    {
        // Fewer than two values cannot be interpolated: a single value is returned for every
        // position, and no values give NaN.
        if (values.length < 2) {
            return values.length == 1 ? values[0] : Double.NaN;
        }
        // The position is clamped to [0, 1] and scaled to an index; capping i at length - 2 lets
        // position 1 reach the last value through the interpolation. Example: {0, 10, 20} at 0.75
        // gives p = 1.5 and i = 1, so the result is 10 + 0.5 × 10 = 15.
        double p = Math.max(0, Math.min(1, position)) * (values.length - 1);
        int i = Math.min((int) p, values.length - 2);
        return values[i] + (p - i) * (values[i + 1] - values[i]);
    }

    public static void fill(double[][] values, double value)
    {
        // Writes into the given rows in place.
        for (double[] row : values) {
            Arrays.fill(row, value);
        }
    }

    public static float[][] transpose(float[][] values)
    {
        // The first row's length sets the result's row count, so all rows must be at least that
        // long; an empty input gives an empty result.
        float[][] r = new float[values.length > 0 ? values[0].length : 0][values.length];
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < r.length; j++) {
                r[j][i] = values[i][j];
            }
        }
        return r;
    }

    public static double[][] transpose(double[][] values)
    {
        // Same layout rule as the float version: values[i][j] moves to r[j][i].
        double[][] r = new double[values.length > 0 ? values[0].length : 0][values.length];
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < r.length; j++) {
                r[j][i] = values[i][j];
            }
        }
        return r;
    }

    /**
     * The part [x0, x1[ x [y0, y1[ of values[x][y].
     */
    public static double[][] sub(double[][] values, int x0, int x1, int y0, int y1)
    {
        // Inverted bounds give empty results instead of negative sizes, and copyOfRange pads with
        // zeros when y1 passes a row's end. Example: x0 1, x1 3, y0 0 and y1 2 copy columns 0 and
        // 1 of rows 1 and 2.
        double[][] r = new double[Math.max(x1 - x0, 0)][];
        for (int x = 0; x < r.length; x++) {
            r[x] = Arrays.copyOfRange(values[x0 + x], y0, Math.max(y1, y0));
        }
        return r;
    }

    /**
     * Range of the values, NaN values left out.
     */
    public static Range range(double[][] values)
    {
        Range range = new Range();
        for (double[] row : values) {
            for (double value : row) {
                range.update(value);
            }
        }
        return range;
    }

    /**
     * The value as a ratio, clamped to [0, 1].
     */
    public static double toRatio(double value)
    {
        return clamp(value, 0, 1);
    }

    public static double clamp(double value, double min, double max)
    {
        // A NaN value passes through as NaN, since Math.min and Math.max return NaN when either
        // argument is NaN.
        return Math.max(min, Math.min(max, value));
    }

    public static double[] reverse(double[] values)
    {
        double[] r = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = values[values.length - 1 - i];
        }
        return r;
    }

    public static float[] reverse(float[] values)
    {
        return toFloat(reverse(toDouble(values)));
    }

    public static Number[] reverse(Number[] values)
    {
        // The new array holds the same element references.
        Number[] r = new Number[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = values[values.length - 1 - i];
        }
        return r;
    }

    public static double[] reverseSign(double[] values)
    {
        double[] r = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = -values[i];
        }
        return r;
    }

    public static double[] copyOf(double[] values)
    {
        return Arrays.copyOf(values, values.length);
    }

    public static float[] copyOf(float[] values)
    {
        return Arrays.copyOf(values, values.length);
    }

    public static float[] toFloat(double[] values)
    {
        float[] f = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            f[i] = (float) values[i];
        }
        return f;
    }

    public static float[] toFloat(Number[] values)
    {
        return toFloat(toDouble(values));
    }

    public static double[] toDouble(Number[] values)
    {
        double[] d = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // Elements must be non-null; each is read through doubleValue, whatever its Number
            // type.
            d[i] = values[i].doubleValue();
        }
        return d;
    }

    public static int[] toInt(Number[] values)
    {
        int[] n = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // intValue truncates fractional Double and Float elements toward zero, so 2.7 gives 2
            // and -2.7 gives -2.
            n[i] = values[i].intValue();
        }
        return n;
    }

    public static Number[] toNumber(float[] values)
    {
        Number[] n = new Number[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value is boxed as a Float; the double version below boxes as Double.
            n[i] = values[i];
        }
        return n;
    }

    public static Number[] toNumber(double[] values)
    {
        Number[] n = new Number[values.length];
        for (int i = 0; i < values.length; i++) {
            n[i] = values[i];
        }
        return n;
    }

    /**
     * Running filter of the values over the size samples around each one (an odd count: 4 gives
     * 5); type indexes
     * ImFilter.FILTER_NAME: 1 median, 2 mean, 3 min, 4 max. Other types give a copy. NaN values
     * stay NaN and are left out of the windows.
     */
    public static double[] arrayFilter(double[] values, int type, int size)
    {
        // Index 0 is a placeholder so that type can index the array directly; its value is never
        // used, because type 0 returns a copy.
        int[] stats = {0, MEDIAN, MEAN, MIN, MAX};
        if (type < 1 || type >= stats.length || size <= 1) {
            return Arrays.copyOf(values, values.length);
        }
        double[] filtered = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // Takes size / 2 samples on each side, cut at the array ends; size 3 at index 0 covers
            // only indices 0 and 1.
            int start = Math.max(i - size / 2, 0);
            int end = Math.min(i + size / 2 + 1, values.length);
            // getStat drops NaN neighbours. A median with size 3 on {1, 5, 2, NaN, 3} gives 3 at
            // index 0 and 2 at index 1; index 2 takes {5, 2} and gives 3.5, and index 3 stays NaN.
            filtered[i] = Double.isNaN(values[i]) ? Double.NaN : getStat(stats[type], Arrays.copyOfRange(values, start, end));
        }
        return filtered;
    }

    public static double[] medianFilter(double[] values, int window)
    {
        return arrayFilter(values, 1, window);
    }

    /**
     * Slope at each sample between the samples delta before and after it (fewer at the ends).
     */
    public static double[] getDerivative(double[] values, int delta)
    {
        double[] d = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // The window shrinks at the ends instead of reaching past them, and the slope divides
            // by the actual index span. Example with delta 1 on {0, 1, 4, 9}: 1, 2, 4, 5. A single
            // value, or delta 0, gives 0.
            int i0 = Math.max(i - delta, 0);
            int i1 = Math.min(i + delta, values.length - 1);
            d[i] = i1 > i0 ? (values[i1] - values[i0]) / (i1 - i0) : 0;
        }
        return d;
    }

    public static double[] abs(double[] values)
    {
        double[] a = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = Math.abs(values[i]);
        }
        return a;
    }

    /**
     * Each value divided by total.
     */
    public static double[] relative(double[] values, double total)
    {
        double[] r = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // A total of 0 gives infinite or NaN entries.
            r[i] = values[i] / total;
        }
        return r;
    }

    /**
     * Values scaled from 0 at the minimum to 1 at the maximum.
     */
    public static double[] normalize(double[] values)
    {
        // Minimum and maximum ignore NaN, but every position is kept, so NaN inputs stay NaN. {2,
        // 4, 6} gives 0, 0.5 and 1; when all values are equal, max - min is 0 and every result is
        // NaN.
        double[] v = removeNullValues(values);
        double min = min(v), max = max(v);
        double[] n = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            n[i] = (values[i] - min) / (max - min);
        }
        return n;
    }

    /**
     * Values scaled from 1 at the minimum to 0 at the maximum, so that dips become peaks.
     */
    public static double[] normalizeInv(double[] values)
    {
        double[] n = normalize(values);
        for (int i = 0; i < n.length; i++) {
            // Subtracting from 1 keeps NaN entries NaN.
            n[i] = 1 - n[i];
        }
        return n;
    }

    /**
     * The cell with the smallest value, NaN cells left out; inactive when there is none.
     */
    public static Pair minIndex(double[][] values)
    {
        // Starts inactive at (-1, -1); the strict comparison keeps the first of equal minima in
        // a-then-b order.
        Pair pair = new Pair(-1, -1, Double.NaN);
        for (int a = 0; a < values.length; a++) {
            for (int b = 0; b < values[a].length; b++) {
                if (!Double.isNaN(values[a][b]) && (!pair.isActive() || values[a][b] < pair.value)) {
                    pair = new Pair(a, b, values[a][b]);
                }
            }
        }
        return pair;
    }

    public static double[] toDouble(float[] values)
    {
        double[] d = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            d[i] = values[i];
        }
        return d;
    }

    public static double[][] toDouble(float[][] values)
    {
        double[][] d = new double[values.length][];
        for (int i = 0; i < values.length; i++) {
            // Rows are converted one by one, so ragged rows keep their own lengths.
            d[i] = toDouble(values[i]);
        }
        return d;
    }

    public static float[][] toFloat(double[][] values)
    {
        float[][] f = new float[values.length][];
        for (int i = 0; i < values.length; i++) {
            // Narrowing to float rounds each value to the nearest float.
            f[i] = toFloat(values[i]);
        }
        return f;
    }
}
