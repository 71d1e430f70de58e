/*
 * Converts between pixel and calibrated distances with one scale factor. getDistance multiplies
 * raw values by pixelSize, either a single value or element by element into a new array.
 * getRawDistance divides a range by the same factor. Both fields are final, so a calibration never
 * changes after it is built.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Spatial calibration: the size of a pixel in units, converting raw (pixel) distances to
 * calibrated ones and back.
 */
public class ImCalibration implements Serializable
// =============================================================================
{
    public final double pixelSize;
    public final String unit;

    private static final long serialVersionUID = 1L;

    /**
     * One unit a pixel.
     */
    public ImCalibration()
// -------------------------------------------------------------------------
    {
        this(1.0, "pixel");
    }

    public ImCalibration(double pixelSize, String unit)
// -------------------------------------------------------------------------
    {
        this.pixelSize = pixelSize;
        this.unit = unit;
    }

    public double getDistance(double raw)
    {
        return raw * pixelSize;
    }

    public double[] getDistance(double[] raw)
    {
        double[] d = new double[raw.length];
        for (int i = 0; i < raw.length; i++) {
            d[i] = raw[i] * pixelSize;
        }
        return d;
    }

    public float[] getDistance(float[] raw)
    {
        float[] d = new float[raw.length];
        for (int i = 0; i < raw.length; i++) {
            // The product is computed in double and only then narrowed, so a float input is scaled
            // at double precision before it is rounded to float.
            d[i] = (float) (raw[i] * pixelSize);
        }
        return d;
    }

    /**
     * The calibrated range in pixels: 1-2 µm at 0.5 µm a pixel gives 2-4.
     */
    public Range getRawDistance(Range range)
    {
        // A pixelSize of zero gives infinite or NaN bounds here.
        return new Range(range.min / pixelSize, range.max / pixelSize);
    }

    /**
     * The unit as shown in labels; "micron" and "um" give "µm".
     */
    public String getFormattedUnit()
    {
        return "micron".equals(unit) || "um".equals(unit) ? "\u00B5m" : unit;
    }
}
