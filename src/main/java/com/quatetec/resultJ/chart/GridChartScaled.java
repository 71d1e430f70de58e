/*
 * Base for charts that show a grid dataset as a heat map; subclasses supply the dataset for a data
 * set and a group. getChart takes the plot and both grid axes from the dataset, gives the axes the
 * column and row keys, and hands the axes back to the dataset once the plot holds them.
 * CellPaintScale colours the cells through scale axis 0 and ValueLabelGenerator labels each cell
 * with its z value. The scale legend is added to the chart, and axis labels come from slots 0, 1
 * and 2.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.GridAxis;
import com.quatetec.resultJ.GridDataset;
import com.quatetec.resultJ.JChart;
import com.quatetec.resultJ.ListOfScaleAxis;
import com.quatetec.resultJ.PaintScaleAxis;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.RJ;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;
import com.quatetec.resultJ.ResultData;
import com.quatetec.resultJ.ScaleAxis;
import com.quatetec.resultJ.ScaleGridDataset;
import com.quatetec.resultJ.TreeAxis;
import com.quatetec.resultJ.TreeRenderer;

import ij.IJ;

import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;

/**
 * Chart of a GridDataset: a grid of cells coloured through scale axis 0, each with its value, the
 * items along the x axis and the series along the y axis.
 */
public abstract class GridChartScaled extends ResultChart implements Serializable {

  private static final long serialVersionUID = 1L;

  public GridChartScaled(Result result, Property parameters) {
    super(result, parameters);
  }

  public String getLabelXAxis() {
    return getLabelAxis(0);
  }

  public String getLabelYAxis() {
    return getLabelAxis(1);
  }

  public String getLabelScaleAxis(int index) {
    // Every index gives the label of slot 2, the single scale axis.
    return getLabelAxis(2);
  }

  /**
   * One scale axis, which colours the cells.
   */
  @Override
  public void setDefaultScaleAxes(ListOfScaleAxis axes) {
    // getChart hands slot 0 to the cell paint scale.
    axes.set(0, new PaintScaleAxis(getLabelScaleAxis(0), this, parameters));
    axes.setActive(true);
  }

  /**
   * The dataset of a chart without data.
   */
  public GridDataset getDataset() {
    // Built from the current scale axes, with no data.
    return new ScaleGridDataset(getListOfScaleAxes());
  }

  public abstract GridDataset getDataset(ResultData data, Object group);

  @Override
  public JFreeChart getChart(ResultData data, Object group) {
    GridDataset dataset = getDataset(data, group);
    // The plot comes from the dataset and must carry an XYBlockRenderer, which the cast below
    // needs.
    XYPlot plot = dataset.getPlot();
    GridAxis domainAxis = dataset.createDomainAxis(getLabelXAxis());
    GridAxis rangeAxis = dataset.createRangeAxis(getLabelYAxis());
    // Columns lie along x and rows along y; these keys are what the axes label and, on a TreeAxis,
    // draw.
    domainAxis.setKeys(dataset.getColumnKeys());
    rangeAxis.setKeys(dataset.getRowKeys());
    for (GridAxis axis : new GridAxis[]{domainAxis, rangeAxis}) {
      // A TreeAxis gets a renderer built from this chart's parameters in place of its default one.
      if (axis instanceof TreeAxis) {
        ((TreeAxis) axis).setRenderer(new TreeRenderer(parameters));
      }
    }
    plot.setDomainAxis(domainAxis);
    plot.setRangeAxis(rangeAxis);
    // The dataset attaches what it draws on the axes once they are the plot's.
    dataset.setDomainAxis(domainAxis);
    dataset.setRangeAxis(rangeAxis);
    // Gridlines would cross the coloured cells.
    plot.setDomainGridlinesVisible(false);
    plot.setRangeGridlinesVisible(false);
    XYBlockRenderer renderer = (XYBlockRenderer) plot.getRenderer();
    // The paint scale reads scale axis 0 on each call, so later changes to that axis' bounds show
    // in the cells.
    renderer.setPaintScale(new CellPaintScale(getListOfScaleAxes().get(0)));
    JChart chart = new JChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
    setScaleStyle(rangeAxis, getListOfScaleAxes());
    setScaleLegendToChart(chart, getListOfScaleAxes());
    ChartUtils.applyCurrentTheme(chart);
    // The label settings come after applyCurrentTheme, so the theme's item label font does not
    // replace the dataset's font.
    renderer.setDefaultItemLabelGenerator(new ValueLabelGenerator());
    renderer.setDefaultItemLabelFont(dataset.getValueFont());
    // Labels sit at the centre of each cell.
    renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER,
        TextAnchor.CENTER));
    renderer.setDefaultItemLabelsVisible(true);
    return chart;
  }

  /**
   * The colours of the cells: those of the scale of a scale axis, transparent where it paints
   * none.
   */
  private static class CellPaintScale implements PaintScale, Serializable {

    private final ScaleAxis axis;
    private static final long serialVersionUID = 1L;

    CellPaintScale(ScaleAxis axis) {
      this.axis = axis;
    }

    @Override
    public double getLowerBound() {
      return axis.getLowerBound();
    }

    @Override
    public double getUpperBound() {
      return axis.getUpperBound();
    }

    @Override
    public Paint getPaint(double value) {
      Paint paint = axis.getPaint(value);
      // Values the axis paints nothing for give a transparent cell instead of a null paint.
      return paint != null ? paint : RJ.TRANSPARENT;
    }
  }

  /**
   * The value of a cell, with two decimals.
   */
  private static class ValueLabelGenerator implements XYItemLabelGenerator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String generateLabel(XYDataset dataset, int series, int item) {
      // The dataset must be an XYZDataset; a z value of 3.14159 reads "3.14".
      return IJ.d2s(((XYZDataset) dataset).getZValue(series, item), 2);
    }
  }
}
