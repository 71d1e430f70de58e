/*
 * Builds a JFreeChart scatter plot from a series collection that a subclass fills through the
 * abstract getDataset. getChart runs the whole path: it rebuilds the dataset and makes a
 * ScatterRenderer that colours points by z through scale axis 0 when the scale is on and the
 * points are not uniform. It then paints the density map behind the points, adds the polygons as
 * shape annotations and the stored markers, and fits both axes to the data and the polygons. The
 * three flag methods return false here, so the scale, uniform colouring and equal axis spans are
 * off unless a subclass overrides them. setDensity turns a point set into a blurred count grid for
 * the map.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.FloatObjectPoint;
import com.quatetec.resultJ.ImDensity2D;
import com.quatetec.resultJ.JChart;
import com.quatetec.resultJ.ListOfScaleAxis;
import com.quatetec.resultJ.Map2D;
import com.quatetec.resultJ.PaintScaleAxis;
import com.quatetec.resultJ.PlotMarker;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Range;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;
import com.quatetec.resultJ.ResultData;
import com.quatetec.resultJ.ScaleAxis;
import com.quatetec.resultJ.SeriesLabel;
import com.quatetec.resultJ.ShapePoint;
import com.quatetec.resultJ.XYMapAnnotation;
import com.quatetec.resultJ.XYScaleSeriesCollection;
import com.quatetec.resultJ.XYZObjectItem;

import ij.gui.Roi;
import ij.plugin.filter.GaussianBlur;
import ij.process.FloatProcessor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;

import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYShapeAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.xy.XYDataItem;

/**
 * Scatter chart of an XYScaleSeriesCollection. With the scale active, the density maps of the
 * series are painted through scale axis 0, and so are the points by their z value unless the
 * points are uniform (one colour per series). The polygons of the series and the markers are
 * drawn over the points.
 */
public abstract class XYZScatter extends ResultChart implements Serializable {

  /**
   * Rebuilt on each getChart call and left out of serialisation; the renderer and the map
   * annotation read this same collection.
   */
  public transient XYScaleSeriesCollection dataset;
  /**
   * Markers collected by addMarker; every later getChart draws all of them, and nothing here
   * removes one.
   */
  private final ArrayList<PlotMarker> markers = new ArrayList<PlotMarker>();
  private static final long serialVersionUID = 1L;

  public XYZScatter(Result result, Property parameters) {
    super(result, parameters);
  }

  public void addMarker(PlotMarker marker) {
    markers.add(marker);
  }

  /**
   * False here, so the density scale axis, the z colouring and the map annotation stay off unless
   * a subclass overrides this.
   */
  public boolean isScaleActive() {
    return false;
  }

  /**
   * True when the points take the colour of their series, not that of their z value.
   */
  public boolean isUniformActive() {
    return false;
  }

  /**
   * True when both axes span the same length of values, so that shapes keep their proportions.
   */
  public boolean isRenderingUniform() {
    return false;
  }

  public String getLabelXAxis() {
    return getLabelAxis(0);
  }

  public String getLabelYAxis() {
    return getLabelAxis(1);
  }

  /**
   * With the scale active, one scale axis for the z values and the density maps.
   */
  @Override
  public void setDefaultScaleAxes(ListOfScaleAxis axes) {
    if (isScaleActive()) {
      // Slot 0 is the one getChart reads for the z colours, the scale style and the legend.
      axes.set(0, new PaintScaleAxis("Density", this, parameters));
      axes.setActive(true);
    }
  }

  public XYScaleSeriesCollection getDataset() {
    // An empty collection bound to the chart's scale axes, for a subclass to fill.
    return new XYScaleSeriesCollection(getListOfScaleAxes());
  }

  /**
   * Fills or builds the collection for the data and group; getChart passes null as the first
   * argument in multi-chart mode, and otherwise the collection from its previous call.
   */
  public abstract XYScaleSeriesCollection getDataset(XYScaleSeriesCollection dataset,
      ResultData data, Object group);

  /**
   * The line style of the polygons of a name, POLYGON_STYLE_name (0 solid, 1 dashed, 2 dotted).
   */
  public int getPolygonStyle(String polygonName) {
    return parameters.getI("POLYGON_STYLE_" + polygonName, 0);
  }

  /**
   * The density of the points: their count in each cell of a DENSITY_BIN square grid (64) over
   * their area widened by a tenth on each side, blurred by a Gaussian of DENSITY_SIGMA cells (2)
   * and, with Normalize on, divided by the number of points.
   */
  public Map2D setDensity(FloatObjectPoint[] points) {
    Range xRange = new Range();
    Range yRange = new Range();
    for (FloatObjectPoint point : points) {
      xRange.update(point.x);
      yRange.update(point.y);
    }
    int bin = parameters.getI("DENSITY_BIN", 64);
    // Worked example: if the amplitude is 10 with min 0, w is 12 and the area runs from -1 to 11,
    // leaving a margin for the blur to spread into.
    double w = xRange.getAmplitude() * 1.2;
    double h = yRange.getAmplitude() * 1.2;
    Rectangle2D area = new Rectangle2D.Double(xRange.min - w / 12, yRange.min - h / 12, w, h);
    FloatProcessor fp = new FloatProcessor(bin, bin);
    for (FloatObjectPoint point : points) {
      // A point at min lands near bin / 12 and one at max near 11 / 12 of bin (cells 5 and 58 for
      // 64); Math.min caps the index at bin - 1.
      int x = (int) Math.min(bin - 1, (point.x - area.getX()) / w * bin);
      int y = (int) Math.min(bin - 1, (point.y - area.getY()) / h * bin);
      // Each point adds 1 to its cell, so before blurring the grid sums to the point count.
      fp.setf(x, y, fp.getf(x, y) + 1);
    }
    // The sigma is in cells, not data units, so the smoothing width in data units grows with the
    // spread of the points.
    new GaussianBlur().blurGaussian(fp, parameters.getD("DENSITY_SIGMA", 2));
    // The length check avoids dividing by zero for an empty point array.
    if (isActive("Normalize") && points.length > 0) {
      fp.multiply(1.0 / points.length);
    }
    return new ImDensity2D(area, fp);
  }

  @Override
  public JFreeChart getChart(ResultData data, Object group) {
    dataset = getDataset(multiChart ? null : dataset, data, group);
    NumberAxis domainAxis = new NumberAxis(getLabelXAxis());
    NumberAxis rangeAxis = new NumberAxis(getLabelYAxis());
    // Without this the auto range would stretch to include zero and squeeze data that lies far
    // from the origin.
    domainAxis.setAutoRangeIncludesZero(false);
    rangeAxis.setAutoRangeIncludesZero(false);
    ScaleAxis scaleAxis = getListOfScaleAxes().get(0);
    // The scale axis is passed only when points take z colours; with null the renderer keeps the
    // series paints.
    XYLineAndShapeRenderer renderer = new ScatterRenderer(isActive("Line"), isActive("Shape"),
        isScaleActive() && !isUniformActive() ? scaleAxis : null, dataset);
    XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
    for (SeriesLabel series : getSeries()) {
      int i = series.getIndex();
      // An inactive series gets a fully transparent paint, so it stays in the dataset and the axis
      // ranges but draws nothing visible.
      renderer.setSeriesPaint(i, series.isActive() ? series.getColor() : new Color(0, 0, 0, 0));
      // A negative shape or thickness leaves the renderer's default for that series.
      if (series.getShape() >= 0) {
        renderer.setSeriesShape(i, ShapePoint.getShape(series.getShape()));
        renderer.setSeriesShapesFilled(i, ShapePoint.isFilled(series.getShape()));
      }
      if (series.getThickness() >= 0) {
        renderer.setSeriesStroke(i, series.getBasicStroke());
      }
    }
    if (isScaleActive()) {
      // Background layer, so the points are painted over the density map.
      renderer.addAnnotation(new XYMapAnnotation(dataset, dataset.getMap2D()), Layer.BACKGROUND);
    }
    // The axes hold the polygons too.
    org.jfree.data.Range x = domainAxis.getRange();
    org.jfree.data.Range y = rangeAxis.getRange();
    // Each polygon's bounds widen the ranges the axes took from the dataset, so shapes lying
    // outside the points are not clipped.
    for (DoublePolygon polygon : dataset.getPolygons()) {
      renderer.addAnnotation(new XYShapeAnnotation(getPath(polygon), getStroke(polygon),
          polygon.getColor()));
      Rectangle2D bounds = polygon.getFloatBounds();
      x = org.jfree.data.Range.combine(x,
          new org.jfree.data.Range(bounds.getMinX(), bounds.getMaxX()));
      y = org.jfree.data.Range.combine(y,
          new org.jfree.data.Range(bounds.getMinY(), bounds.getMaxY()));
    }
    for (PlotMarker marker : markers) {
      // Axis 1 marks the domain (x) axis; any other value marks the range axis.
      if (marker.axis == 1) {
        plot.addDomainMarker(marker);
      } else {
        plot.addRangeMarker(marker);
      }
    }
    if (isRenderingUniform()) {
      // Worked example: x length 10 and y length 4 give both axes a span of 10 around their own
      // centres; one unit then looks equal on both axes only in a square plot area.
      double span = Math.max(x.getLength(), y.getLength());
      domainAxis.setRangeAboutValue(x.getCentralValue(), span);
      rangeAxis.setRangeAboutValue(y.getCentralValue(), span);
    } else {
      domainAxis.setRange(x);
      rangeAxis.setRange(y);
    }
    JChart chart = new JChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
    if (isScaleActive()) {
      setScaleStyle(rangeAxis, getListOfScaleAxes());
      setScaleLegendToChart(chart, getListOfScaleAxes());
    }
    // The white background is set after the theme, which would otherwise replace it.
    ChartUtils.applyCurrentTheme(chart);
    plot.setBackgroundPaint(Color.WHITE);
    return chart;
  }

  /**
   * Opens with moveTo at the first vertex and draws lines to the rest; only the Roi.POLYGON type
   * closes the path, any other type stays an open line, and zero points give an empty path.
   */
  private static Path2D getPath(DoublePolygon polygon) {
    Path2D path = new Path2D.Double();
    for (int i = 0; i < polygon.npoints; i++) {
      if (i == 0) {
        path.moveTo(polygon.xpoints[i], polygon.ypoints[i]);
      } else {
        path.lineTo(polygon.xpoints[i], polygon.ypoints[i]);
      }
    }
    if (polygon.getType() == Roi.POLYGON) {
      path.closePath();
    }
    return path;
  }

  private static BasicStroke getStroke(DoublePolygon polygon) {
    // Width is at least 1; style 1 dashes 4w on and 4w off, style 2 dots w on and 2w off, so width
    // 2 gives {8, 8} or {2, 4}; other styles are solid.
    float width = Math.max(polygon.getStrokeWidth(), 1f);
    float[] dash = polygon.getStyle() == 1 ? new float[]{4 * width, 4 * width}
        : polygon.getStyle() == 2 ? new float[]{width, 2 * width} : null;
    return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
  }

  /**
   * Renderer whose points take the colour of their z value through a scale axis, when it has one.
   */
  private static class ScatterRenderer extends XYLineAndShapeRenderer {

    /**
     * Null when points keep their series colour.
     */
    private final ScaleAxis scaleAxis;
    private final XYScaleSeriesCollection dataset;
    private static final long serialVersionUID = 1L;

    ScatterRenderer(boolean lines, boolean shapes, ScaleAxis scaleAxis,
        XYScaleSeriesCollection dataset) {
      super(lines, shapes);
      this.scaleAxis = scaleAxis;
      this.dataset = dataset;
    }

    @Override
    public Paint getItemPaint(int row, int column) {
      // row is the series and column the item index, the same indices as in the collection
      // getChart plots.
      XYDataItem item = dataset.getSeries(row).getDataItem(column);
      Paint paint = scaleAxis != null && item instanceof XYZObjectItem
          ? scaleAxis.getPaint(((XYZObjectItem) item).z) : null;
      // Falls back to the series paint when there is no scale axis, the item carries no z, or the
      // axis gives no paint for that z.
      return paint != null ? paint : super.getItemPaint(row, column);
    }
  }
}
