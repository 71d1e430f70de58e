/*
 * Builds a scatter dataset of cell measurements where each polar coordinate becomes a point at its
 * length (x) and orth.x value (y), optionally with a vertical segment per polygon spanning its
 * width range. getDataset first scans all series for one shared length range, draws boundary lines
 * y = ±x/2 over it and, when the bin# option is positive, a median contour per length bin via
 * getSortedContourPolygon, then builds one series per data series from getPoints. The same
 * boundary and contour polygons go into every series; the point count is zeroed before each build
 * and set to the total after.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.ContourShape;
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.FloatObjectPoint;
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.Map2D;
import com.quatetec.resultJ.PlotMarker;
import com.quatetec.resultJ.PolarCoordinateValueContainer;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Range;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;
import com.quatetec.resultJ.ResultData;
import com.quatetec.resultJ.ShapePolygon;
import com.quatetec.resultJ.XYPolygonSeries;
import com.quatetec.resultJ.XYScaleSeriesCollection;
import com.quatetec.resultJ.value.PolarCoordinateValue;
import com.quatetec.resultJ.value.PolarPolygonValue;

import ij.gui.Roi;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * XYScatterCellSize
 */
public class XYScatterCellSize extends XYZScatter implements Serializable {

    public static String[] FIELDS =
                {"XYCellSize", "", "Data", "",
                        "Series", "Grid", "Criteria",
                        "Legend", "Colors", "",
                        "", "", "Shape"};

    public static String[] CHECKBOXES = {"Shape", "Line"};

    public static boolean[] CHECKBOXES_DEFAULT = {true, false};

    public static String[] OPTIONS = {"bin#"};

    public static String[] OPTIONS_DEFAULT = {"0"};

    public static String ICON = "XSizeCell_icon";
    public static final int
            CATEGORY = 1;
    private static final long serialVersionUID = 1L;

    public XYScatterCellSize(Property parameters) {
        this(null, parameters);
    }

    public XYScatterCellSize(Result result, Property parameters) {
        super(result, parameters);
        // Each instance, including copies made by duplicate, adds this light-grey marker in its
        // constructor.
        addMarker(new PlotMarker(0, 0, 0.0, Color.LIGHT_GRAY));
    }

    @Override
    public boolean isScaleActive() {
        return false;
    }

    @Override
    public ResultChart duplicate() {
        return new XYScatterCellSize(getResult(), getParameters());
    }

    @Override
    public String getLabelXAxis() {
        return "Length";
    }

    @Override
    public String getLabelYAxis() {
        return "Longitudinal Position";
    }

    @Override
    public boolean isRenderingUniform() {
        return true;
    }

    @Override
    public boolean isUniformActive() {
        return true;
    }

    @Override
    public XYScaleSeriesCollection getDataset(
            XYScaleSeriesCollection dataset, ResultData data, Object group) {
        // A passed-in dataset is reused after clearing its series; otherwise a new one comes from
        // getDataset().
        if (dataset != null) {
            dataset.removeAllSeries();
        } else {
            dataset = getDataset();
        }
        // Reset first so that with null data the count stays zero instead of keeping the previous
        // build's total.
        setCount(0);
        if (data != null) {
            // This first pass reads every series together, so the length range, the boundary lines
            // and the bins are shared by all series rather than fitted to each one.
            Object[] containers =
                    data.getO(1, "all", group);
            ArrayList<PolarCoordinateValue> coordinates
                    = new ArrayList<PolarCoordinateValue>();
            Range rangeLength = new Range();
            for (int i = 0; i < containers.length; i++) {
                if (containers[i] instanceof PolarCoordinateValueContainer) {
                    for (PolarCoordinateValue v :
                            ((PolarCoordinateValueContainer) containers[i])
                                    .getPolarCoordinates()) {
                        rangeLength.update(v.length);
                        coordinates.add(v);
                    }
                }
            }
            // Add upper boundary line
            DoublePolygon upperLine = new DoublePolygon(Roi.POLYLINE);
            // Runs from (min, min/2) to (max, max/2); with lengths 2 to 6 that is (2, 1) to (6,
            // 3), and the lower line mirrors it at (2, -1) to (6, -3).
            upperLine.addPoint(rangeLength.min, rangeLength.min/2);
            upperLine.addPoint(rangeLength.max, rangeLength.max/2);
            upperLine.setColor(Color.DARK_GRAY);
            upperLine.setStrokeWidth(1);
            upperLine.setName("UpperLine");
            // The style is looked up by name, so the name has to be set before this call.
            upperLine.setStyle(getPolygonStyle(upperLine.getName()));
            // Add lower boundary line
            DoublePolygon lowerLine = new DoublePolygon(Roi.POLYLINE);
            lowerLine.addPoint(rangeLength.min, -rangeLength.min/2);
            lowerLine.addPoint(rangeLength.max, -rangeLength.max/2);
            lowerLine.setColor(Color.DARK_GRAY);
            lowerLine.setStrokeWidth(1);
            lowerLine.setName("LowerLine");
            lowerLine.setStyle(getPolygonStyle(lowerLine.getName()));

            // Read as an integer with fallback 0, matching OPTIONS_DEFAULT; zero or a negative
            // value skips contour building and leaves an empty array, so the loop below adds no
            // contours.
            int binCount = parameters.getI("OPTION_1", 0);
            DoublePolygon[] contourPolygon = binCount > 0 ?
                    getSortedContourPolygon(
                            coordinates.toArray(
                                    new PolarCoordinateValue[0]), binCount, rangeLength)
                    : new DoublePolygon[0];

            Range rangeZ = new Range();
            int nbPoints = 0;
            // Second pass, one XYPolygonSeries per data series, whose heading is built from the
            // series and its point count.
            for (Object serie : data.series()) {
                FloatObjectPoint[] points =
                        getPoints(data.getO(1, serie, group),
                                data.getP(serie, group));
                // Set density as a Map2D
                Map2D density = setDensity(points);
                XYPolygonSeries series =
                        new XYPolygonSeries(
                                data.getSeriesHeading(serie, points.length), false);
                series.addMap2D(density);
                for (FloatObjectPoint point : points) {
                    nbPoints++;
                    // The z range gathered across all series is handed to scale axis 0 after the
                    // loop.
                    rangeZ.update(point.z);
                    series.add(point.getItem());
                }
                // Each series receives the full set of bin contours plus both boundary lines.
                for (DoublePolygon poly : contourPolygon) {
                    series.addPolygon(poly);
                }
                series.addPolygon(upperLine);
                series.addPolygon(lowerLine);

                dataset.addSeries(series);
            }
            dataset.getScaleAxes().updateDataRange(0, rangeZ);
            // Total number of points over all series.
            setCount(nbPoints);
        }
        return dataset;
    }

    /**
     * Groups shapes into binCount length bins, reduces each bin to its median contour half-polygon
     * mirrored in x, then scales it so its height equals the bin's length and shifts it right by
     * that length with its vertical centre on y = 0. Needs binCount of at least 1; the result
     * holds one polygon per bin in bin order.
     */
    public DoublePolygon[] getSortedContourPolygon(
            PolarCoordinateValue[] coordinates, int binCount, Range rangeLength) {
        // Each row is as long as the input so one bin can hold every shape; binSizes records how
        // many slots of each row are filled.
        ContourShape[][] cells =
                new ContourShape[binCount][coordinates.length];
        int[] binSizes = new int[binCount];
        for(PolarCoordinateValue v : coordinates) {
            // Rounds length onto bins 0..binCount-1; with binCount 5, min 2, max 6, a length of 4 lands
            // in bin 2.
            int pos = (int) Math.round((binCount-1) * (v.length - rangeLength.min)/(rangeLength.max - rangeLength.min));
            // If every length is equal the ratio above is 0/0 = NaN, which Math.round turns into
            // 0, so all shapes fall into bin 0. Coordinates without a shape go into no bin.
            if (v.shape != null) {
                cells[pos][binSizes[pos]] = v.shape;
                binSizes[pos]++;
            }
        }
        DoublePolygon[] contourPolygon = new DoublePolygon[binCount];
        for (int i =0; i< binCount; i++) {
            // copyOf trims the row to its filled slots, so the median is taken over real shapes
            // only, and a bin with no shapes passes an empty array.
            contourPolygon[i] =  ContourShape.getContourStat(Geometry.MEDIAN,
                    Arrays.copyOf(cells[i], binSizes[i])).getHalfCellPolygon(0);
            contourPolygon[i] = contourPolygon[i].getReversedXPolygon();

            // Scale each cells and set each contour one after the other
            // along a length axis
            String name;
            double length;
            // First and last bins take exactly min and max; the middle ones are named Contour_2
            // onward, so names count from 1 while i counts from 0. With binCount 1 only the first
            // branch runs.
            if (i == 0) {
                name = "Contour_First";
                length = rangeLength.min;
            } else if (i == binCount - 1) {
                name = "Contour_Last";
                length = rangeLength.max;
            } else {
                name = "Contour_" + (i + 1);
                // Bins are evenly spaced; with binCount 5, min 2, max 6, bin 1 sits at length 3.
                length = rangeLength.min + i * ( (rangeLength.max - rangeLength.min)/(binCount - 1) );
            }
            // A contour 10 units high in a bin at length 3 gets scale 0.3 and ends 3 high, the
            // same as the gap between the boundary lines at x = 3.
            double scale = length / contourPolygon[i].getFloatBounds().height;

            contourPolygon[i].scale(scale);
            Rectangle2D.Float bounds =
                    contourPolygon[i].getFloatBounds();
            // Re-centres after scaling: bounds from y = 1 to y = 4 give yPos = -2.5, moving the
            // centre to 0, while the x shift moves the contour right by its bin's length.
            double yPos = - (bounds.getMinY() + bounds.getMaxY()) / 2;
            contourPolygon[i].translate(length, yPos);
            contourPolygon[i].setColor(Color.LIGHT_GRAY);
            contourPolygon[i].setStrokeWidth(1);
            contourPolygon[i].setName(name);
            contourPolygon[i].setStyle(getPolygonStyle(name));
        }
        return contourPolygon;
    }

    /**
     * Turns each PolarCoordinateValueContainer entry of containers into one point per polar
     * coordinate, tagged with the entry at the same index of parameters, so both arrays must be
     * aligned and parameters at least as long; other entries are skipped.
     */
    public FloatObjectPoint[] getPoints(Object[] containers, Object[] parameters) {
        ArrayList<FloatObjectPoint> points
                = new ArrayList<FloatObjectPoint>();
        for (int i = 0; i < containers.length; i++) {
            if (containers[i] instanceof PolarCoordinateValueContainer) {
                for (PolarCoordinateValue v :
                        ((PolarCoordinateValueContainer) containers[i]).getPolarCoordinates()) {
                    FloatObjectPoint point =
                            new FloatObjectPoint(
                                    v.length, v.orth.x, Double.NaN, parameters[i]);
                    if (v.isPolygonActive()) {
                        PolarPolygonValue[] polygons =
                                v.getPolygonValues();
                        ShapePolygon[] shapes = new ShapePolygon[polygons.length];
                        for (int p = 0; p < polygons.length; p++) {
                            // For each polygon, the min and max orth.x of its non-null coordinates
                            // become a two-point vertical segment at x = length; widths -2, 1 and
                            // 3 give a segment from (length, -2) to (length, 3).
                            Range rangeWidth = new Range();
                            for (PolarCoordinateValue pc :
                                    polygons[p].toArray()) {
                                if (pc != null) {
                                    rangeWidth.update(pc.orth.x);
                                }
                            }
                            FloatObjectPoint[] poly = new FloatObjectPoint[2];
                            poly[0] = new FloatObjectPoint(
                                    v.length, rangeWidth.min, Double.NaN, parameters[i]);
                            poly[1] = new FloatObjectPoint(
                                    v.length, rangeWidth.max, Double.NaN, parameters[i]);
                            shapes[p] = new ShapePolygon(1, poly);
                        }
                        point.setPolygons(shapes);
                    }
                    points.add(point);
                }
            }
        }
        return points.toArray(new FloatObjectPoint[0]);
    }
}
