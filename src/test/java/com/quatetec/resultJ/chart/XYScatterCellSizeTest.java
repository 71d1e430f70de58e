/*
 * Makes rod-shaped cells with spots placed by cell length, then plots spot position against cell
 * length per strain. The first test checks the points, the boundary lines, the mean contours, the
 * annotations and the equal axis spans. The second checks that the density map sums to about 1 and
 * is painted through the scale axis. rod builds each contour from four sections, getResult pairs
 * it with spots in a container, and getParameters selects the axes, series, contour count, line
 * style and LUT.
 */
package com.quatetec.resultJ.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetec.resultJ.ColorScale;
import com.quatetec.resultJ.ContourShape;
import com.quatetec.resultJ.Data;
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.FloatPoint;
import com.quatetec.resultJ.Map2D;
import com.quatetec.resultJ.PolarCoordinateValueContainer;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ScaleAxis;
import com.quatetec.resultJ.ShapeSection;
import com.quatetec.resultJ.XYMapAnnotation;
import com.quatetec.resultJ.XYScaleSeriesCollection;
import com.quatetec.resultJ.value.PolarCoordinateValue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleEdge;
import org.junit.Test;

/**
 * Cells of lengths 2 to 6 in two strains, each with a spot at a quarter of its length from its
 * centre and, in strain B, a second one at its centre.
 */
public class XYScatterCellSizeTest
{
    /**
     * A rod of a length and width 1.
     */
    static ContourShape rod(float length)
    {
        // Both sides are constant at 0.5 over 20 points. Each pole follows 0.5 sin(pi i / 10): 0
        // at i = 0, 0.5 at i = 5 and back to about 0 at i = 10.
        float[] side = new float[20];
        Arrays.fill(side, 0.5f);
        float[] pole = new float[11];
        for (int i = 0; i < pole.length; i++) {
            pole[i] = (float) (0.5 * Math.sin(Math.PI * i / 10));
        }
        return new ContourShape(length, length - 1, new ShapeSection[] {new ShapeSection(side),
            new ShapeSection(side), new ShapeSection(pole), new ShapeSection(pole)});
    }

    static Result getResult()
    {
        Result result = new Result();
        // i from 0 to 40 gives lengths 2.0 to 6.0 in steps of 0.1, which is 41 cells per strain.
        for (int i = 0; i <= 40; i++) {
            for (String strain : new String[] {"A", "B"}) {
                float length = 2 + i / 10f;
                ContourShape shape = rod(length);
                // Every cell has a spot at x = length / 4 from its centre. Strain B also has one
                // at the centre, so B holds 82 points and A holds 41.
                PolarCoordinateValue spot = new PolarCoordinateValue(0, 0, 0.5f, length, new FloatPoint(length / 4, 0), shape, null);
                PolarCoordinateValue centre = new PolarCoordinateValue(0, 0, 0, length, new FloatPoint(0, 0), shape, null);
                Data row = new Data();
                PolarCoordinateValue[] spots = strain.equals("A") ? new PolarCoordinateValue[] {spot} : new PolarCoordinateValue[] {spot, centre};
                // The container is a lambda that always returns the same array.
                row.set("Spots", (PolarCoordinateValueContainer) () -> spots);
                row.set("Strain", strain);
                result.add(row);
            }
        }
        return result;
    }

    static Property getParameters()
    {
        Property p = new Property();
        p.set("Y_AXIS", "Spots");
        p.set("SERIES", "Strain");
        // OPTION_1 of 3 gives three mean contours, read below at lengths 2, 4 and 6.
        // POLYGON_STYLE_UpperLine gives the polygon named UpperLine style 1.
        p.set("OPTION_1", 3);
        p.set("POLYGON_STYLE_UpperLine", 1);
        p.set("SCALE_LUT", "Fire");
        return p;
    }

    @Test
    public void pointsAtCellLengthAndPositionWithBoundariesAndMeanContours()
    {
        XYScatterCellSize chart = new XYScatterCellSize(getResult(), getParameters());
        JFreeChart jChart = chart.getChart(chart.getResultData(), null);
        XYScaleSeriesCollection dataset = (XYScaleSeriesCollection) jChart.getXYPlot().getDataset();
        assertEquals(2, dataset.getSeriesCount());
        // Series keys carry their point count. The chart's total count is 41 + 82 = 123.
        assertEquals("A (41)", dataset.getSeriesKey(0).toString());
        assertEquals(41 * 3, chart.getCount());
        // Item 10 of A is the cell of length 2 + 10/10 = 3, with its spot at 3 / 4 = 0.75. So x is
        // the cell length and y is the spot position.
        assertEquals(3.0, dataset.getXValue(0, 10), 1e-6);
        assertEquals(0.75, dataset.getYValue(0, 10), 1e-6);

        DoublePolygon[] polygons = dataset.getPolygons();
        String names = "";
        for (DoublePolygon polygon : polygons) {
            names += polygon.getName() + " ";
        }
        assertEquals("Contour_First Contour_2 Contour_Last UpperLine LowerLine ", names);
        // UpperLine runs from length 2 to 6 at y = length / 2, and LowerLine mirrors it at -length
        // / 2. Every spot at length / 4 therefore lies between them.
        assertArrayEquals(new float[] {2, 6}, polygons[3].getXpoints(), 1e-6f);
        assertArrayEquals(new float[] {1, 3}, polygons[3].getYpoints(), 1e-6f);
        assertArrayEquals(new float[] {-1, -3}, polygons[4].getYpoints(), 1e-6f);
        assertEquals(1, polygons[3].getStyle());
        // Each mean contour is as high as its length, centred on y = 0 at that length.
        double[] lengths = {2, 4, 6};
        for (int i = 0; i < 3; i++) {
            Rectangle2D.Float bounds = polygons[i].getFloatBounds();
            assertEquals(lengths[i], bounds.height, 1e-3);
            assertEquals(0, bounds.getCenterY(), 1e-3);
            // One side of each contour sits at x = length, so each contour is drawn at its own
            // length on the x axis.
            assertEquals(0, Math.min(Math.abs(bounds.getMinX() - lengths[i]), Math.abs(bounds.getMaxX() - lengths[i])), 1e-3);
            assertTrue(bounds.width < 0.6);
        }
        XYPlot plot = jChart.getXYPlot();
        // There are five annotations, as many as the polygons, and one foreground range marker.
        assertEquals(5, ((AbstractXYItemRenderer) plot.getRenderer()).getAnnotations().size());
        assertEquals(1, plot.getRangeMarkers(Layer.FOREGROUND).size());
        // Uniform rendering: both axes span the same length.
        assertEquals(plot.getDomainAxis().getRange().getLength(), plot.getRangeAxis().getRange().getLength(), 1e-9);

        // Without OPTION_1 there is no contour.
        Property p = getParameters();
        p.set("OPTION_1", 0);
        chart = new XYScatterCellSize(getResult(), p);
        // With OPTION_1 at 0, only the two boundary polygons are left.
        assertEquals(2, chart.getDataset(null, chart.getResultData(), null).getPolygons().length);
    }

    @Test
    public void densityMapPaintedThroughTheScaleAxis()
    {
        Property p = getParameters();
        // An empty SERIES puts all cells in one series.
        p.set("SERIES", "");
        p.set("Shape", false);
        XYScatterCellSizeDensity chart = new XYScatterCellSizeDensity(getResult(), p);
        JFreeChart jChart = chart.getChart(chart.getResultData(), null);
        XYPlot plot = jChart.getXYPlot();
        XYMapAnnotation annotation = null;
        // Keeps the last XYMapAnnotation found. If there is none it stays null and the next line
        // throws.
        for (Object a : ((AbstractXYItemRenderer) plot.getRenderer()).getAnnotations()) {
            annotation = a instanceof XYMapAnnotation ? (XYMapAnnotation) a : annotation;
        }
        Map2D map = annotation.getMap2D()[0];
        // Normalized: the density sums to about 1 over the map.
        double sum = 0;
        int[] max = {0, 0};
        double[][] values = map.getMap();
        for (int x = 0; x < values.length; x++) {
            for (int y = 0; y < values[x].length; y++) {
                sum += values[x][y];
                // The strict comparison keeps the first cell that holds the maximum.
                max = values[x][y] > values[max[0]][max[1]] ? new int[] {x, y} : max;
            }
        }
        assertEquals(1, sum, 0.05);
        ScaleAxis scaleAxis = chart.getListOfScaleAxes().get(0);
        assertEquals(values[max[0]][max[1]], scaleAxis.getUpperBound(), 1e-9);

        // The densest cell is painted with the LUT colour of its value or a neighbour's.
        ChartRenderingInfo info = new ChartRenderingInfo();
        BufferedImage image = jChart.createBufferedImage(500, 500, info);
        Rectangle2D dataArea = info.getPlotInfo().getDataArea();
        Rectangle2D area = map.getArea();
        // Centre of the densest cell in data coordinates: the map area is split into values.length
        // columns and values[0].length rows, and half a cell is added.
        double x = area.getX() + (max[0] + 0.5) * area.getWidth() / values.length;
        double y = area.getY() + (max[1] + 0.5) * area.getHeight() / values[0].length;
        int px = (int) plot.getDomainAxis().valueToJava2D(x, dataArea, RectangleEdge.BOTTOM);
        int py = (int) plot.getRangeAxis().valueToJava2D(y, dataArea, RectangleEdge.LEFT);
        ColorScale scale = (ColorScale) scaleAxis.getScale();
        boolean painted = false;
        // Truncating to whole pixels can land in a neighbouring cell, so the colours of all nine
        // cells around the maximum are accepted.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                Color c = (Color) scale.getPaint(values[max[0] + i][max[1] + j], scaleAxis.getLowerBound(), scaleAxis.getUpperBound());
                painted |= c.getRGB() == image.getRGB(px, py);
            }
        }
        assertTrue(painted);
    }
}
