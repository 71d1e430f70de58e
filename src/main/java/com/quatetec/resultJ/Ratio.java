/*
 * Stores a count and a total as a Number whose numeric views all derive from count divided by
 * total.
 */
package com.quatetec.resultJ;

/**
 * The share of a count in a total, for instance of the items of a series in a cluster.
 */
public class Ratio extends Number {

  public final int count;
  public final int total;
  private static final long serialVersionUID = 1L;

  public Ratio(int count, int total) {
    this.count = count;
    this.total = total;
  }

  /**
   * "Count" gives the count, any other measure ("Ratio") the count over the total.
   */
  public double getInfo(String information) {
    // For Ratio(3, 4), "Count" gives 3 and any other text gives 0.75.
    return "Count".equals(information) ? count : doubleValue();
  }

  @Override
  public double doubleValue() {
    // With a total of 0, the division gives Infinity, or NaN when the count is also 0.
    return (double) count / total;
  }

  @Override
  public float floatValue() {
    return (float) doubleValue();
  }

  @Override
  public int intValue() {
    // Truncates the ratio, so any count below the total gives 0.
    return (int) doubleValue();
  }

  @Override
  public long longValue() {
    return (long) doubleValue();
  }
}
