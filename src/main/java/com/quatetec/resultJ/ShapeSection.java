/*
 * Holds a profile of float values with optional upper and lower bound arrays and a maximum taken
 * from the values when the section is built. Copies can be converted through an ImCalibration and
 * reversed, while reverse() reorders the section's own arrays in place. getStat resamples a set of
 * sections to the longest length and reduces them position by position into a new section, filling
 * the bounds for two stat codes. Static helpers gather many sections' arrays into a matrix, build
 * sections from double rows and turn an array into a plot polyline.
 */
package com.quatetec.resultJ;

import ij.gui.PolygonRoi;
import ij.gui.Roi;

import java.io.Serializable;
import java.util.Arrays;

public class ShapeSection implements Serializable {

  public final float[] values;
  public float[] upperValues;
  public float[] lowerValues;
  /**
   * Computed once in each constructor from values, so later in-place edits of that array do not
   * update it.
   */
  private final float max;
  public DoublePolygon axis;
  /**
   * Selectors for interpolate(int, int) and getValues(shape, type); any other number falls back to
   * the main values.
   */
  public static final int VALUES = 0;
  public static final int LOWER_VALUES = 1;
  public static final int UPPER_VALUES = 2;

  public ShapeSection(double[] values) {
    // Only this constructor converts its input; the float constructors keep the caller's array
    // itself, so outside edits show through.
    this.values = Geometry.toFloat(values);
    this.max = Geometry.max(this.values);
    this.upperValues = null;
    this.lowerValues = null;
  }

  public ShapeSection(float[] values) {
    this.values = values;
    this.max = Geometry.max(this.values);
    this.upperValues = null;
    this.lowerValues = null;
  }

  public ShapeSection(float[] values, float[] upperValues, float[] lowerValues) {
    this.values = values;
    this.max = Geometry.max(this.values);
    this.upperValues = upperValues;
    this.lowerValues = lowerValues;
  }  
  
  public ShapeSection duplicate() {
    return duplicate(null);
  }

  public ShapeSection duplicate(ImCalibration calibration) {
    return duplicate(calibration, false);
  }

  /**
   * Every array goes through the static duplicate, so a missing bound stays null, and the new
   * section's max is recomputed from the converted values.
   */
  public ShapeSection duplicate(ImCalibration calibration, boolean reverse) {
    float[] values = duplicate(this.values, calibration, reverse);
    float[] upperValues = duplicate(this.upperValues, calibration, reverse);
    float[] lowerValues = duplicate(this.lowerValues, calibration, reverse);
    return new ShapeSection(values, upperValues, lowerValues);
  }

  /**
   * With a calibration the array is converted by getDistance; without one it is copied. Reversal
   * applies to that result, and a null array gives null.
   */
  public static float[] duplicate(float[] values, ImCalibration calibration, boolean reverse) {
    if (values != null) {
      float[] newValues =
          (calibration != null) ? calibration.getDistance(values) : Geometry.copyOf(values);
      if (reverse) {
        return Geometry.reverse(newValues);
      } else {
        return newValues;
      }
    }
    return null;
  }

  public float getMax() {
    return max;
  }

  public int size() {
    return values.length;
  }

  /**
   * Returns the backing array, not a copy, so writes to it change this section.
   */
  public float[] toArray() {
    return values;
  }

  public double[] toDoubleArray() {
    return Geometry.toDouble(values);
  }

  public float[] interpolate(int size) {
    return Geometry.interpolate(values, size);
  }

  /**
   * Bounds are null for sections built by the single-array constructors.
   */
  public float[] interpolate(int type, int size) {
    switch (type) {
      case LOWER_VALUES:
        return Geometry.interpolate(lowerValues, size);
      case UPPER_VALUES:
        return Geometry.interpolate(upperValues, size);
      default:
       return Geometry.interpolate(values, size);
    }
  }

  public double interpolate(double value) {
    return Geometry.interpolate(value, values);
  }

  /**
   * Uses only the shape argument, not this section. Each section is resampled to the longest
   * length, so lengths 3 and 5 give a 5 by 2 matrix. Code 14 gives the mean with mean plus and
   * minus one standard deviation as bounds, 16 and 17 the median with quartiles, and other codes
   * go to Geometry.getStat with no bounds.
   */
  public ShapeSection getStat(int stat, ShapeSection[] shape) {
    int size = 0;
    for (ShapeSection section : shape) {
      if (section != null) {
        size = Math.max(size, section.size());
      }
    }
    // Rows are positions along the shape and columns are sections, so each statistic reduces one
    // row.
    float[][] correctedShape = new float[size][shape.length];
    for (int i = 0; i < shape.length; i++) {
      // A null section gives NaN, a missing value that the statistic leaves out.
      float[] correctedValues = Geometry.interpolate(shape[i] != null ? shape[i].toArray() : new float[0], size);
      for (int j = 0; j < size; j++) {
        correctedShape[j][i] = correctedValues[j];
      }
    }
    float[] values;
    float[] upperValues = null;
    float[] lowerValues = null;
    switch (stat) {
      case 14:
        values = Geometry.getStat(Geometry.MEAN, correctedShape);
        upperValues = Geometry.getStat(Geometry.MEAN_PLUS_STDEV, correctedShape);
        lowerValues = Geometry.getStat(Geometry.MEAN_MINUS_STDEV, correctedShape);
        break;
      case 16:
      case 17:
        values = Geometry.getStat(Geometry.MEDIAN, correctedShape);
        upperValues = Geometry.getStat(Geometry.UPPER_QUARTILE, correctedShape);
        lowerValues = Geometry.getStat(Geometry.LOWER_QUARTILE, correctedShape);
        break;
      default:
        values = Geometry.getStat(stat, correctedShape);
    }
    return new ShapeSection(values, upperValues, lowerValues);
  }
  
  /**
   * Reorders the existing arrays rather than replacing them, so callers holding toArray() see the
   * new order; getReverse returns a reversed copy instead.
   */
  public void reverse() {
    reverse(values);
    reverse(lowerValues);
    reverse(upperValues);
  }
  
  public static void reverse(float[] values) {
    if (values != null) {
      // The snapshot is needed because writing into values while reading it would overwrite
      // entries not yet read; [1, 2, 3] becomes [3, 2, 1].
      float[] newValues = Arrays.copyOf(values, values.length);
      for (int i = 0; i < values.length; i++) {
        values[values.length - i - 1] = newValues[i];
      }
    }
  }  
  
  /**
   * Each element must be non-null, since flipHorizontal is called on every entry.
   */
  public static void reverse(ImProcessor[] ips) {
    if (ips != null) {
      for (ImProcessor ip : ips) {
        ip.flipHorizontal();
      }
    }
  }    
  
  
  
  public ShapeSection getReverse() {
    return duplicate(null, true);
  }

  public static float[][] getValues(ShapeSection[] shape) {
    return getValues(shape, VALUES);
  }

  /**
   * For either bound, one null section or missing bound makes the whole result null; for values,
   * null sections leave null rows. Rows are the sections' own arrays, not copies.
   */
  public static float[][] getValues(ShapeSection[] shape, int type) {
    if (shape != null) {
      float[][] correctedShape = new float[shape.length][];
      switch (type) {
        case LOWER_VALUES:
          for (int i = 0; i < shape.length; i++) {
            if (shape[i] != null && shape[i].lowerValues != null) {
              correctedShape[i] = shape[i].lowerValues;
            } else {
              return null;
            }
          }
          break;
        case UPPER_VALUES:
          for (int i = 0; i < shape.length; i++) {
            if (shape[i] != null && shape[i].upperValues != null) {
              correctedShape[i] = shape[i].upperValues;
            } else {
              return null;
            }
          }
          break;
        default:
          for (int i = 0; i < shape.length; i++) {
            if (shape[i] != null) {
              correctedShape[i] = shape[i].values;
            }
          }
        break;
      }
      return correctedShape;
    }
    return null;
  }

  /**
   * Each row becomes a section through the double constructor, which converts it to float.
   */
  public static ShapeSection[] toArray(double[][] shape) {
    ShapeSection[] newSection = new ShapeSection[shape.length];
    for (int i = 0; i < shape.length; i++) {
      newSection[i] = new ShapeSection(shape[i]);
    }
    return newSection;
  }

  /**
   * Uses the given array, not this section's values. x sits at pixel centres (i + 0.5), and y is
   * flipped so that larger values plot higher: height 100, scale 2 and value 10 give y 80.
   */
  public Roi getRoi(float[] shape, double scale, int height) {
    float[] x = new float[shape.length];
    float[] y = new float[shape.length];
    for (int i = 0; i < shape.length; i++) {
      x[i] = (float) (i + 0.5);
      y[i] = (float) (height - shape[i] * scale);
    }
    return new PolygonRoi(x, y, Roi.POLYLINE);
  }

  /**
   * Logs only the main values, not the bounds.
   */
  public void log() {
    DoublePolygon.log(values);
  }
}
