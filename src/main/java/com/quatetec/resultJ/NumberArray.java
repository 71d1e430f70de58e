/*
 * Wraps an array of Number values as one item that can be scored against, combined with, and drawn
 * beside other items of the same kind. Values arrive as Number, float or double arrays, with the
 * primitive forms converted through Geometry.toNumber, and are read back one at a time or
 * converted whole. getScore compares two arrays after resampling both to the longer length, and
 * getItem(int, Scorable[]) builds a per-position statistic across several arrays. draw and
 * getProcessor render the values as a profile line or as an image. series, parent and visible are
 * plain holders set by callers.
 */
package com.quatetec.resultJ;

import ij.gui.Roi;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public class NumberArray implements Scorable, Serializable, Comparable, RangeContainer {
    /**
     * Holds the exact array passed to the constructor, and getValues returns that same array, so a
     * caller changing its elements changes this object.
     */
    protected final Number[] values;
    /**
     * Null when built through the one-argument constructors, which pass null; only the no-argument
     * constructor creates a Range, so getRange may return null.
     */
    private final Range range;
    private Object series;
    private Object parent;
    private boolean visible;
    private static final long serialVersionUID = 1L;

    public NumberArray() {
        values = new Number[0];
        range = new Range();
    }

    public NumberArray(Number[] values) {
        this(values, null);
    }

    public NumberArray(Number[] values, Range range) {
        this.values = values;
        this.range = range;
    }

    public NumberArray(float[] values) {
        this(values, null);
    }

    public NumberArray(float[] values, Range range) {
        this(Geometry.toNumber(values), range);
    }

    public NumberArray(double[] values) {
        this(values, null);
    }

    public NumberArray(double[] values, Range range) {
        this(Geometry.toNumber(values), range);
    }

    public Number[] getValues() {
        return values;
    }

    public float[] getFloatValues() {
        return Geometry.toFloat(values);
    }

    public double[] getDoubleValues() {
        return Geometry.toDouble(values);
    }

    public int[] getIntValues() {
        return Geometry.toInt(values);
    }

    public Number get(int index) {
        // An index outside 0..length-1 yields a boxed Float.NaN instead of throwing, e.g. get(-1)
        // or get(getLength()).
        return (index >= 0 && index < values.length) ? values[index] : Float.NaN;
    }

    public float getFloatValue(int index) {
        // Out-of-range indexes give NaN here as in get.
        return (index >= 0 && index < values.length) ? values[index].floatValue() : Float.NaN;
    }

    public int getIntValue(int index) {
        // Out-of-range indexes give 0, which cannot be told apart from a stored zero.
        return (index >= 0 && index < values.length) ? values[index].intValue() : 0;
    }

    public int getLength() {
        return values.length;
    }

    public boolean isEmpty() {
        return values.length == 0;
    }

    public Range getRange() {
        return range;
    }

    /**
     * Only another NumberArray gets a real score; any other Scorable gives a NaN score with
     * orientation 0, and method is passed through unchanged into the Score.
     */
    public Score getScore(int method, Scorable scorable) {
        int orientation = 0;
        double score = Double.NaN;
        if (scorable instanceof NumberArray) {
            NumberArray na = (NumberArray) scorable;
            // Both profiles are resampled to the longer length, e.g. lengths 5 and 8 both become
            // 8, so the correlation is taken over arrays of equal length.
            int max = Math.max(values.length, na.getLength());
            float[] f1 = Geometry.interpolate(getFloatValues(), max);
            float[] f2 = Geometry.interpolate(na.getFloatValues(), max);
            // (1 - r) / 2 maps a coefficient of 1 to 0 and -1 to 1, so a lower score means more
            // alike.
            score = (1 - Geometry.getPearsonCoefficient(f1, f2)) / 2;
            // Also tries the other profile reversed; orientation 1 records that the flipped
            // profile matched better, and a tie keeps orientation 0 because the test is strict.
            double s2 = (1 - Geometry.getPearsonCoefficient(f1, Geometry.reverse(f2))) / 2;
            if (s2 < score) {
                score = s2;
                orientation = 1;
            }
        }
        return new Score(score, orientation, method);
    }

    public void setSeries(Object series) {
        this.series = series;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getSeries() {
        return series;
    }

    public Object getParent() {
        return parent;
    }

    /**
     * The reversed copy is built with the one-argument constructor, so its range is null and it
     * carries no series, parent or visible setting.
     */
    public Scorable getItem(Score score) {
        if (score == null || score.mode != 1 || score.orientation != 1) {
            return this;
        }
        else {
            return new NumberArray(Geometry.reverse(values));
        }
    }

    /**
     * Skips inputs that are not NumberArray, counting the kept ones so only the first count slots
     * of data are used. Each kept profile is resampled to the longest length, transposed so each
     * row holds one position across all profiles, and reduced by method, e.g. lengths 3 and 5 give
     * a 5-value result. With no NumberArray input the result is empty.
     */
    public Scorable getItem(int method, Scorable[] scorables) {
        float[][] data = new float[scorables.length][];
        int max = 0;
        int count = 0;
        for (int i = 0; i < scorables.length; i++) {
            if (scorables[i] instanceof NumberArray) {
                data[count] = ((NumberArray) scorables[i]).getFloatValues();
                max = Math.max(max, data[count].length);
                count++;
            }
        }
        float[][] alignedData = new float[count][];
        for (int i = 0; i < alignedData.length; i++) {
            alignedData[i] = Geometry.interpolate(data[i], max);
        }
        float[][] transposedData = Geometry.transpose(alignedData);
        Number[] stat = new Number[max];
        for (int j = 0; j < max; j++) {
            stat[j] = Geometry.getStatNumber(method, transposedData[j]);
        }
        return new NumberArray(stat);
    }

    public double getSize() {
        return getLength();
    }

    /**
     * Each value becomes a point (value, index), with the value on the x axis and the index on the
     * y axis. Deviation values also add upper and lower points. Both polygons are centred on one
     * set of bounds so the line and its band stay aligned. The target rectangle is truncated to
     * int before drawing.
     */
    public Shape draw(Graphics2D g, Rectangle2D rect, Scale2D scale, Scale distributionScale, DrawingOption drawingOption) {
        DoublePolygon deviationPolygon = new DoublePolygon(Roi.POLYLINE);
        DoublePolygon higherDeviationPolygon = new DoublePolygon(Roi.POLYLINE);
        DoublePolygon lowerDeviationPolygon = new DoublePolygon(Roi.POLYLINE);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Deviation) {
                higherDeviationPolygon.addPoint(((Deviation) values[i]).higherValue(), i);
                lowerDeviationPolygon.addPoint(((Deviation) values[i]).lowerValue(), i);
            }
            deviationPolygon.addPoint(values[i].doubleValue(), i);
        }
        Rectangle bounds;
        // True only when at least one value is a Deviation. Its lower points are reversed and
        // appended to the upper ones, closing the band into one polygon whose bounds cover both
        // sides.
        if (higherDeviationPolygon.npoints > 0) {
            higherDeviationPolygon.addPoint(lowerDeviationPolygon.reverse());
            higherDeviationPolygon.setType(Roi.POLYGON);
            bounds = higherDeviationPolygon.getBounds();
        }
        else {
            bounds = deviationPolygon.getBounds();
        }
        deviationPolygon.center(bounds);
        higherDeviationPolygon.center(bounds);
        return DoublePolygon.draw(g, deviationPolygon, higherDeviationPolygon, (int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight(), scale, false);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The values become a single row that ImProcessor.resize scales to width by height.
     */
    public ImageProcessor getProcessor(int width, int height, Scale2D scale, DrawingOption drawingOption) {
        float[][] data = new float[1][];
        data[0] = getFloatValues();
        return new FloatProcessor(ImProcessor.resize(data, width, height));
    }

    /**
     * Matches the (value, index) layout of draw: x spans the value range and y runs from 0 to the
     * length.
     */
    public Rectangle2D getBounds(DrawingOption drawingOption) {
        Range range = Geometry.range(values);
        return new Rectangle2D.Float((float) range.min, 0, (float) range.getAmplitude(), getLength());
    }

    public Range getDrawingRange(DrawingOption drawingOption) {
        return null;
    }

    /**
     * Orders by length alone, so arrays of equal length compare as 0 whatever their values; any
     * non-NumberArray argument gives -1.
     */
    public int compareTo(Object object) {
        if (object instanceof NumberArray) {
            return Integer.compare(getLength(), ((NumberArray) object).getLength());
        }
        return -1;
    }
}
