/*
 * Stores values under row and column keys, adding each key to its list on first use. It shows the
 * grid to its plot as a single XYZ series whose items run row by row, so item = row * columnCount
 * + column. setValue keeps one list of values per row, pads it with NaN up to the column written,
 * and fires a dataset change. getPlot builds the XYPlot lazily with a block renderer. Axes are
 * left to callers, and setDomainAxis and setRangeAxis are hooks that run once the axes are
 * installed.
 */
package com.quatetec.resultJ;

import java.awt.Font;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.data.xy.AbstractXYZDataset;

/**
 * Values in a grid of rows (series keys) and columns (items), given to its plot as one XYZ series
 * whose x is the column index, y the row index and z the value (NaN where none was set).
 */
public class GridDataset extends AbstractXYZDataset {

  public static final Font DEFAULT_VALUE_FONT = new Font("Tahoma", Font.PLAIN, 9);
  private final ArrayList<Comparable> rowKeys = new ArrayList<Comparable>();
  private final ArrayList<Object> columnKeys = new ArrayList<Object>();
  private final ArrayList<ArrayList<Double>> values = new ArrayList<ArrayList<Double>>();
  private XYPlot plot;
  private static final long serialVersionUID = 1L;

  public void setValue(double value, Comparable rowKey, Object columnKey) {
    if (!rowKeys.contains(rowKey)) {
      rowKeys.add(rowKey);
      values.add(new ArrayList<Double>());
    }
    if (!columnKeys.contains(columnKey)) {
      columnKeys.add(columnKey);
    }
    // Rows grow only as far as the largest column set in them, so a row can be shorter than
    // columnKeys. getZ therefore reads the missing tail as NaN.
    ArrayList<Double> row = values.get(rowKeys.indexOf(rowKey));
    int column = columnKeys.indexOf(columnKey);
    while (row.size() <= column) {
      row.add(Double.NaN);
    }
    row.set(column, value);
    fireDatasetChanged();
  }

  public Object[] getRowKeys() {
    return rowKeys.toArray();
  }

  public Object[] getColumnKeys() {
    return columnKeys.toArray();
  }

  public Font getValueFont() {
    return DEFAULT_VALUE_FONT;
  }

  public GridAxis createDomainAxis(String title) {
    return new GridAxis(title);
  }

  public GridAxis createRangeAxis(String title) {
    return new GridAxis(title);
  }

  /**
   * Called once the axis is the plot's domain axis, for what subclasses draw on it.
   */
  public void setDomainAxis(GridAxis axis) {
  }

  /**
   * Called once the axis is the plot's range axis.
   */
  public void setRangeAxis(GridAxis axis) {
  }

  /**
   * The plot of this dataset, made on the first call with a block renderer and no axes.
   */
  public XYPlot getPlot() {
    if (plot == null) {
      plot = new XYPlot(this, null, null, new XYBlockRenderer());
    }
    return plot;
  }

  @Override
  public int getSeriesCount() {
    return 1;
  }

  @Override
  public Comparable getSeriesKey(int series) {
    return "Grid";
  }

  @Override
  public int getItemCount(int series) {
    // The count is zero while either key list is empty.
    return rowKeys.size() * columnKeys.size();
  }

  @Override
  public Number getX(int series, int item) {
    // With 3 columns, item 7 is column 7 % 3 = 1 here and row 7 / 3 = 2 in getY.
    return item % columnKeys.size();
  }

  @Override
  public Number getY(int series, int item) {
    return item / columnKeys.size();
  }

  @Override
  public Number getZ(int series, int item) {
    ArrayList<Double> row = values.get(item / columnKeys.size());
    int column = item % columnKeys.size();
    return column < row.size() ? row.get(column) : Double.NaN;
  }
}
