/*
 * Extends JFreeChart's BoxAndWhiskerRenderer with its own drawItem. For each series and category
 * it first draws an optional violin or swarm of the item's raw values, then the box, whiskers,
 * median, mean and outliers on top. Raw values come only from BoxAndWhiskerDataItem entries of a
 * DefaultBoxAndWhiskerCategoryDataset, read through getValues as a copy; any other dataset draws
 * nothing. findRangeBounds widens the axis so those values fit, getItemMiddle places the series
 * side by side in each category, and getViolin turns the values into a density outline. Every
 * option is fixed at construction except point filling per series.
 */
package com.quatetec.resultJ;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.util.ShapeUtils;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

/**
 * Vertical box plot renderer. Mode 0 draws boxes, mode 1 violins (the density of the item's
 * values) and mode 4 swarms (each value as a point of its series shape). Box, whiskers, mean,
 * median and outliers can be drawn over each of them. color (the artifact paint) paints the mean
 * and median, or the narrow box of a violin, on which they are white. size is the point radius and
 * bins the number of steps of a violin.
 */
public class BoxPlotRenderer extends BoxAndWhiskerRenderer
// =============================================================================
{
    private final int mode;
    private final boolean box, mean, median, whisker, outliers;
    private final double size;
    private final int bins;
    /**
     * Keyed by series index; a series missing from the map draws filled points.
     */
    private final HashMap<Integer, Boolean> shapeFilled = new HashMap<Integer, Boolean>();
    private static final long serialVersionUID = 1L;

    public BoxPlotRenderer(int mode, boolean box, boolean filled, boolean mean, boolean median, boolean whisker,
                           Color color, boolean outliers, double size, int bins)
// -------------------------------------------------------------------------
    {
        this.mode = mode;
        this.box = box;
        this.mean = mean;
        this.median = median;
        this.whisker = whisker;
        this.outliers = outliers;
        this.size = size;
        this.bins = bins;
        // The parent's fill-box flag also decides, in drawItem, whether violins are filled and
        // which paint draws the outlines.
        setFillBox(filled);
        setArtifactPaint(color);
    }

    /**
     * Swarm points of the series are filled (the default) or drawn open.
     */
    public void setSeriesShapeFilled(int series, boolean filled)
    {
        shapeFilled.put(series, filled);
        // Notifies the renderer's listeners so the chart is redrawn in the new style.
        fireChangeEvent();
    }

    /**
     * Violins and swarms show every value, so the range holds the values too.
     */
    @Override
    public org.jfree.data.Range findRangeBounds(CategoryDataset dataset)
    {
        org.jfree.data.Range range = super.findRangeBounds(dataset);
        // Box mode keeps the bounds the parent derives from the statistics; the other modes widen
        // them by every raw value, so a point beyond the whiskers still falls inside the axis.
        if (mode != 0 && dataset instanceof DefaultBoxAndWhiskerCategoryDataset) {
            for (int row = 0; row < dataset.getRowCount(); row++) {
                for (int column = 0; column < dataset.getColumnCount(); column++) {
                    for (double value : getValues(dataset, row, column)) {
                        range = org.jfree.data.Range.expandToInclude(range, value);
                    }
                }
            }
        }
        return range;
    }

    @Override
    public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
                         CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass)
    {
        BoxAndWhiskerItem item = getItem(dataset, row, column);
        // An empty item (a category without values in the series) draws nothing.
        if (item == null || Double.isNaN(item.getQ1().doubleValue()) || !getItemVisible(row, column)) {
            return;
        }
        // The bar width held in the renderer state; a violin uses half of it on each side of mid.
        double w = state.getBarWidth();
        double mid = getItemMiddle(state, dataArea, plot, domainAxis, row, column);
        RectangleEdge edge = plot.getRangeAxisEdge();
        Paint paint = getItemPaint(row, column);
        // With filled boxes, shapes are outlined in the outline paint; otherwise they are outlined
        // in the series paint, so open shapes keep their colour.
        Paint line = getFillBox() ? getItemOutlinePaint(row, column) : paint;
        g2.setStroke(getItemOutlineStroke(row, column));
        // Entities for tooltips and clicks are collected only when the state carries rendering
        // info.
        EntityCollection entities = state.getInfo() != null ? state.getEntityCollection() : null;
        double[] values = getValues(dataset, row, column);
        Shape hotspot = null;
        // A violin needs at least one value; without any, mode 1 draws only the box parts below.
        if (mode == 1 && values.length > 0) {
            hotspot = getViolin(values, mid, w / 2, rangeAxis, dataArea, edge);
            if (getFillBox()) {
                g2.setPaint(paint);
                g2.fill(hotspot);
            }
            g2.setPaint(line);
            g2.draw(hotspot);
        } else if (mode == 4) {
            // Points closer than their diameter along the axis are set side by side: 0, +1, -1, +2...
            Arrays.sort(values);
            // The sort above works on the copy from getValues, so the item's own array keeps its
            // order, and neighbouring values end up next to each other.
            double last = Double.NaN;
            int k = 0;
            Boolean filled = shapeFilled.get(row);
            g2.setPaint(paint);
            for (double value : values) {
                double y = rangeAxis.valueToJava2D(value, dataArea, edge);
                // k counts the points within 2 × size screen pixels of the first point of the
                // current run: with size 3, y values 100, 102, 104 and 107 get k = 0, 1, 2 and 0.
                k = Math.abs(y - last) < 2 * size ? k + 1 : 0;
                // last moves only when a run restarts, so each point is compared with the first of
                // its run and not with its neighbour.
                last = k == 0 ? y : last;
                // (k + 1) / 2 is integer division, so with size 3 and k from 0 to 3, x is mid, mid
                // + 6, mid − 6 and mid + 12.
                double x = mid + (k + 1) / 2 * 2 * size * (k % 2 == 0 ? -1 : 1);
                Shape point = ShapeUtils.createTranslatedShape(getItemShape(row, column), x, y);
                if (filled == null || filled) {
                    g2.fill(point);
                } else {
                    g2.draw(point);
                }
                if (entities != null) {
                    // In swarm mode every point gets its own entity, which is why the single
                    // hotspot entity at the end skips mode 4.
                    addItemEntity(entities, dataset, row, column, point);
                }
            }
        }
        // Screen y grows downward on a normal vertical axis, so the box takes the smaller of q1
        // and q3 as its top and their distance as its height.
        double q1 = rangeAxis.valueToJava2D(item.getQ1().doubleValue(), dataArea, edge);
        double q3 = rangeAxis.valueToJava2D(item.getQ3().doubleValue(), dataArea, edge);
        // The box of a violin is a narrow one filled with the artifact paint, inside the violin.
        boolean violin = mode == 1;
        // A bar width of 40 gives a violin box 10 wide; the whisker caps below span half the box
        // width, here 5.
        double boxWidth = violin ? w / 4 : w;
        Paint boxLine = violin ? getArtifactPaint() : line;
        Paint marks = violin ? Color.WHITE : getArtifactPaint();
        Rectangle2D rectangle = new Rectangle2D.Double(mid - boxWidth / 2, Math.min(q1, q3), boxWidth, Math.abs(q1 - q3));
        if (box) {
            // A violin's box is filled even when the fill-box flag is off.
            if (violin || getFillBox()) {
                g2.setPaint(violin ? boxLine : paint);
                g2.fill(rectangle);
            }
            g2.setPaint(boxLine);
            g2.draw(rectangle);
            // A violin outline, when one was drawn, stays the hotspot; otherwise the box becomes
            // it.
            hotspot = hotspot != null ? hotspot : rectangle;
        }
        if (whisker) {
            g2.setPaint(boxLine);
            double max = rangeAxis.valueToJava2D(item.getMaxRegularValue().doubleValue(), dataArea, edge);
            double min = rangeAxis.valueToJava2D(item.getMinRegularValue().doubleValue(), dataArea, edge);
            // Each whisker runs from its regular extreme to the box edge, and its cap is centred
            // on mid.
            g2.draw(new Line2D.Double(mid, max, mid, Math.min(q1, q3)));
            g2.draw(new Line2D.Double(mid, min, mid, Math.max(q1, q3)));
            g2.draw(new Line2D.Double(mid - boxWidth / 4, max, mid + boxWidth / 4, max));
            g2.draw(new Line2D.Double(mid - boxWidth / 4, min, mid + boxWidth / 4, min));
        }
        if (median) {
            g2.setPaint(marks);
            double y = rangeAxis.valueToJava2D(item.getMedian().doubleValue(), dataArea, edge);
            g2.draw(new Line2D.Double(mid - boxWidth / 2, y, mid + boxWidth / 2, y));
        }
        if (mean) {
            g2.setPaint(marks);
            double y = rangeAxis.valueToJava2D(item.getMean().doubleValue(), dataArea, edge);
            // The mean is a filled circle of radius size, centred on mid.
            g2.fill(new Ellipse2D.Double(mid - size, y - size, 2 * size, 2 * size));
        }
        if (outliers && item.getOutliers() != null) {
            g2.setPaint(line);
            for (Object outlier : (List<?>) item.getOutliers()) {
                double y = rangeAxis.valueToJava2D(((Number) outlier).doubleValue(), dataArea, edge);
                // Outliers are open circles of the same radius, drawn in the line paint.
                g2.draw(new Ellipse2D.Double(mid - size, y - size, 2 * size, 2 * size));
            }
        }
        if (entities != null && hotspot != null && mode != 4) {
            addItemEntity(entities, dataset, row, column, hotspot);
        }
    }

    /**
     * The outline of the values' density (Gaussian kernel, Silverman's bandwidth) from the lowest
     * to the highest value in bins steps, halfWidth wide at its widest on each side of x.
     */
    private Shape getViolin(double[] values, double x, double halfWidth, ValueAxis axis, Rectangle2D area, RectangleEdge edge)
    {
        double min = Geometry.min(values);
        double max = Geometry.max(values);
        // Silverman's rule: with a standard deviation of 2 and 32 values, h = 1.06 × 2 × 32^−0.2 =
        // 1.06 × 2 × 0.5 = 1.06.
        double h = 1.06 * Geometry.stdev(values) * Math.pow(values.length, -0.2);
        double[] density = new double[bins + 1];
        double top = 0;
        for (int i = 0; i <= bins; i++) {
            // bins + 1 evenly spaced heights include both ends: min 0, max 10 and 5 bins give y =
            // 0, 2, 4, 6, 8 and 10.
            double y = min + (max - min) * i / bins;
            for (double value : values) {
                // With zero spread h is 0 and each value adds 1, so the outline is flat at full
                // width; the kernel is left unnormalised because only density / top is used.
                density[i] += h > 0 ? Math.exp(-0.5 * (y - value) * (y - value) / (h * h)) : 1;
            }
            top = Math.max(top, density[i]);
        }
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i <= 2 * bins + 1; i++) {
            // Up the right side, then down the left one.
            int j = i <= bins ? i : 2 * bins + 1 - i;
            double y = axis.valueToJava2D(min + (max - min) * j / bins, area, edge);
            // The widest density reaches halfWidth, and a density at half of top reaches halfWidth
            // / 2.
            double dx = halfWidth * density[j] / top * (i <= bins ? 1 : -1);
            if (i == 0) {
                path.moveTo(x + dx, y);
            } else {
                path.lineTo(x + dx, y);
            }
        }
        path.closePath();
        return path;
    }

    /**
     * The middle x of the item's slot, where the BoxAndWhiskerRenderer places its box.
     */
    protected double getItemMiddle(CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
                                   CategoryAxis domainAxis, int row, int column)
    {
        double start = domainAxis.getCategoryStart(column, getColumnCount(), dataArea, plot.getDomainAxisEdge());
        double width = domainAxis.getCategoryEnd(column, getColumnCount(), dataArea, plot.getDomainAxisEdge()) - start;
        double w = state.getBarWidth();
        int n = getRowCount();
        // The item margin is a share of the whole plot width, spread over the gaps of every
        // category; a single series has no gap.
        double gap = n > 1 ? dataArea.getWidth() * getItemMargin() / (getColumnCount() * (n - 1)) : 0;
        // A slot 100 wide with bars of 20, two series and a gap of 10 holds a group 50 wide with
        // 25 on each side, so row 0 is centred at start + 35 and row 1 at start + 65.
        return start + (width - w * n - gap * (n - 1)) / 2 + row * (w + gap) + w / 2;
    }

    protected static BoxAndWhiskerItem getItem(CategoryDataset dataset, int row, int column)
    {
        // Any other dataset gives null, which drawItem takes as nothing to draw and getValues as
        // no values.
        return dataset instanceof DefaultBoxAndWhiskerCategoryDataset
                ? ((DefaultBoxAndWhiskerCategoryDataset) dataset).getItem(row, column) : null;
    }

    /**
     * A copy of the values of the item, none when it does not keep them.
     */
    private static double[] getValues(CategoryDataset dataset, int row, int column)
    {
        BoxAndWhiskerItem item = getItem(dataset, row, column);
        // The copy lets callers sort it without touching the item; an item without kept values
        // gives an empty array.
        return item instanceof BoxAndWhiskerDataItem ? ((BoxAndWhiskerDataItem) item).getValues().clone() : new double[0];
    }
}
