/*
 * Holds x and y scale factors with a rotation flag. The values are final and stored as given,
 * without checks.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Scale factors along x and y, with the rotated flag of the layout that gave them.
 */
public class Proportion implements Serializable {

  public final double x;
  public final double y;
  public final boolean rotated;

  public Proportion(double x, double y, boolean rotated) {
    this.x = x;
    this.y = y;
    this.rotated = rotated;
  }
}
