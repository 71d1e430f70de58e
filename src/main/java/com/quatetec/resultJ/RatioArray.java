/*
 * Passes an array of Ratio values, each a Number, to the NumberArray constructor.
 */
package com.quatetec.resultJ;

/**
 * The ratios of one series over the clusters of a tree, scored as a NumberArray.
 */
public class RatioArray extends NumberArray {

  private static final long serialVersionUID = 1L;

  public RatioArray(Ratio[] values) {
    super(values);
  }
}
