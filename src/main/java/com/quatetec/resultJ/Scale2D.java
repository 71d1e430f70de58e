/*
 * Produces the pair of scale factors used to fit content into a rectangle, either fixed or derived
 * from a target size and the available area. getProportion uses the fixed x and y when both are
 * set. Otherwise it divides the given sizes by the width and height, and the orientation decides
 * whether the content is laid out rotated. A NaN in either field marks that axis as derived.
 */
package com.quatetec.resultJ;

import java.awt.Rectangle;
import java.io.Serializable;

public class Scale2D implements Serializable {

  public final double x;
  public final double y;
  /**
   * Mutable, unlike x and y; it matters only when at least one of them is NaN.
   */
  private int orientation;

  public final static int ORIENTATION_AUTO = 0;
  public final static int ORIENTATION_HORIZONTAL = 1;
  public final static int ORIENTATION_VERTICAL = 2;

  public Scale2D() {
    this(Double.NaN, Double.NaN);
  }

  public Scale2D(double x, double y) {
    this(x, y, ORIENTATION_AUTO);
  }

  public Scale2D(int orientation) {
    this(Double.NaN, Double.NaN, orientation);
  }

  public Scale2D(double x, double y, int orientation) {
    this.x = x;
    this.y = y;
    this.orientation = orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public int getOrientation() {
    return orientation;
  }

  public Scale2D duplicate() {
    return new Scale2D(this.x, this.y, this.orientation);
  }

  public Proportion getProportion(Rectangle rectangle, int x, int y) {
    return getProportion(rectangle.getWidth(), rectangle.getHeight(), x, y);
  }

  public Proportion getProportion(Rectangle rectangle, int x, int y, boolean equalProp) {
    return getProportion(rectangle.getWidth(), rectangle.getHeight(), x, y, equalProp);
  }

  public Proportion getProportion(double width, double height, int x, int y) {
    return getProportion(width, height, x, y, false);
  }

  public Proportion getProportion(double width, double height, int x, int y, boolean equalProp) {
    double px, py;
    boolean rotated = false;

    if (!Double.isNaN(this.x) && !Double.isNaN(this.y)) {
      px = this.x;
      py = this.y;
    } else {
      switch (orientation) {
        // Horizontal swaps which size is measured against which dimension and always reports a
        // rotated layout.
        case ORIENTATION_HORIZONTAL:
          px = getXScale(width, y);
          py = getYScale(height, x);
          rotated = true;
          break;
        case ORIENTATION_VERTICAL:
          px = getXScale(width, x);
          py = getYScale(height, y);
          break;
        // Auto tries both layouts. With both fields NaN the two products are equal (xy/(wh)), so
        // the strict comparison keeps the upright one. A fixed field breaks the tie: with y fixed
        // at 1 and x=50 in a 200x100 area, the upright layout gives 0.25 and the rotated one 0.5.
        default: {
          px = getXScale(width, x);
          py = getYScale(height, y);
          double pxTemp = getXScale(height, x);
          double pyTemp = getYScale(width, y);

          // keep the rotated layout when it gives a larger scale
          if (pxTemp * pyTemp > px * py) {
            px = pxTemp;
            py = pyTemp;
            rotated = true;
          }
        }
      }
    }
    // Equal proportions put the smaller scale on both axes, so content is not stretched.
    if (equalProp) {
      px = py = Math.min(px, py);
    }
    return new Proportion(px, py, rotated);
  }

  private double getXScale(double width, double x) {
    // A fixed field takes precedence over the computed ratio.
    return Double.isNaN(this.x) ? (x / width) : this.x;
  }

  private double getYScale(double height, double y) {
    return Double.isNaN(this.y) ? (y / height) : this.y;
  }

  @Override
  public String toString() {
    return ("Scale2D[x=" + x + " y=" + y + "]");
  }

}
