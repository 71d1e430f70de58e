/*
 * Box renderer that draws a ShapeItem's contour after the box, at the item's place on the category
 * axis. Contour y values go through the value axis, and x values are scaled by the same pixels per
 * unit around the item's centre, so the shape keeps its proportions. When the item has maps and
 * the dataset is a ScaleDataset, each map is coloured by the scale axis of the same index and
 * clipped to the contour. The contour is then outlined in the item's paint and stroke and, when
 * rendering info is collected, registered as the item's entity.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.BoxPlotRenderer;
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.Map2D;
import com.quatetec.resultJ.Scale;
import com.quatetec.resultJ.ScaleAxis;
import com.quatetec.resultJ.ScaleDataset;
import com.quatetec.resultJ.ShapeItem;
import com.quatetec.resultJ.XYMapAnnotation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.category.CategoryDataset;

/**
 * Draws the mean cell contour of a ShapeItem (polygon of shapeMode: 0 straightened, 1 as is) in
 * the place of its box, its y on the value axis and its x at the same scale. The
 * intensity maps of the item are drawn inside the contour, coloured by the scale axes of the
 * dataset; without maps the contour is filled when asked. iqr also draws the box behind it.
 */
public class ShapeBoxRenderer extends BoxPlotRenderer
// =============================================================================
{
    private final int shapeMode;
    private static final long serialVersionUID = 1L;

    public ShapeBoxRenderer(int shapeMode, boolean iqr, boolean filled, Color color, double size, int bins)
// -------------------------------------------------------------------------
    {
        // iqr, filled, color, size and bins are passed through, and the other arguments are fixed.
        super(0, iqr, filled, false, false, false, color, false, size, bins);
        this.shapeMode = shapeMode;
    }

    @Override
    public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
                         CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass)
    {
        // The box renderer draws first, so the contour and the maps lie on top of it.
        super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);
        Object item = getItem(dataset, row, column);
        DoublePolygon polygon = item instanceof ShapeItem ? ((ShapeItem) item).getShape().getPolygon(shapeMode) : null;
        // Items without a shape, with an empty polygon or in a hidden series draw nothing more.
        if (polygon == null || polygon.npoints == 0 || !getItemVisible(row, column)) {
            return;
        }
        Rectangle2D bounds = polygon.getFloatBounds();
        // mid is the item's centre along the category axis, where the contour's centre x is
        // placed.
        double mid = getItemMiddle(state, dataArea, plot, domainAxis, row, column);
        RectangleEdge edge = plot.getRangeAxisEdge();
        // x takes the scale of the value axis over the contour, which keeps the cell's aspect.
        double scale = Math.abs(rangeAxis.valueToJava2D(bounds.getMaxY(), dataArea, edge)
                - rangeAxis.valueToJava2D(bounds.getMinY(), dataArea, edge)) / bounds.getHeight();
        Path2D.Double contour = new Path2D.Double();
        for (int i = 0; i < polygon.npoints; i++) {
            // With y from 0 to 10 mapped to 400 and 200 px, scale is 20 px per unit, so a point 3
            // units right of the contour's centre sits at mid + 60.
            double x = mid + (polygon.xpoints[i] - bounds.getCenterX()) * scale;
            // y goes through the value axis unchanged, so the contour sits at its own data values.
            double y = rangeAxis.valueToJava2D(polygon.ypoints[i], dataArea, edge);
            if (i == 0) {
                contour.moveTo(x, y);
            } else {
                contour.lineTo(x, y);
            }
        }
        contour.closePath();
        Map2D[] maps = ((ShapeItem) item).getMap2D();
        if (maps.length > 0 && dataset instanceof ScaleDataset) {
            // Layer i is coloured by scale axis i; the area of the first map places them all.
            ScaleAxis[] axes = ((ScaleDataset) dataset).getScaleAxes().toArray();
            Scale[] scales = new Scale[maps.length];
            double[][][] pixels = new double[maps.length][][];
            for (int i = 0; i < maps.length; i++) {
                // Missing axes give null scales, and layers without a map give null pixels, which
                // stop the map drawing below.
                scales[i] = i < axes.length && axes[i] != null ? axes[i].getScale() : null;
                pixels[i] = maps[i] != null ? maps[i].getMap() : null;
            }
            Rectangle2D area = maps[0] != null ? maps[0].getArea() : null;
            if (area != null && !Arrays.asList(pixels).contains(null)) {
                // x0, y0 and y1 place the first map's area with the same transform as the contour.
                double x0 = mid + (area.getMinX() - bounds.getCenterX()) * scale;
                // Screen y runs downward, so the area's maximum maps to the smaller y, and
                // Math.min picks the top edge.
                double y0 = rangeAxis.valueToJava2D(area.getMaxY(), dataArea, edge);
                double y1 = rangeAxis.valueToJava2D(area.getMinY(), dataArea, edge);
                Shape clip = g2.getClip();
                // The maps are cut to the contour, and the old clip is restored before the outline
                // is drawn.
                g2.clip(contour);
                XYMapAnnotation.draw(g2, pixels, new Rectangle2D.Double(x0, Math.min(y0, y1), area.getWidth() * scale,
                        Math.abs(y1 - y0)), scales, PlotOrientation.VERTICAL, maps[0].getInterpolationMethod());
                g2.setClip(clip);
            }
        }
        g2.setPaint(getItemPaint(row, column));
        g2.setStroke(getItemOutlineStroke(row, column));
        // Filling would hide the maps, so it happens only when there are none.
        if (maps.length == 0 && getFillBox()) {
            g2.fill(contour);
        }
        g2.draw(contour);
        // The entity, used for tooltips and clicks, takes the contour as its area and is added
        // only when rendering info is collected.
        if (state.getInfo() != null && state.getEntityCollection() != null) {
            addItemEntity(state.getEntityCollection(), dataset, row, column, contour);
        }
    }
}
