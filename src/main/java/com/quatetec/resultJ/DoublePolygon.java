package com.quatetec.resultJ;

import ij.IJ;
import ij.gui.Plot;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.process.FloatPolygon;

import mpicbg.models.Point;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * Polygon or polyline with float coordinates. The type is an ij.gui.Roi type: 2 (POLYGON) or 6
 * (POLYLINE).
 */
public class DoublePolygon implements Serializable
// =============================================================================
{
    public int npoints;
    public float[] xpoints;
    public float[] ypoints;
    protected int type;
    private Color color;
    private float strokeWidth;
    private String name;
    private int style;

    private static final Color[] PLOT_COLORS = {Color.black, Color.red, Color.blue, Color.green, Color.magenta};

    public DoublePolygon(int type)
// -------------------------------------------------------------------------
    {
        this.type = type;
        xpoints = new float[10];
        ypoints = new float[10];
    }

    public DoublePolygon()
// -------------------------------------------------------------------------
    {
        this(Roi.POLYGON);
    }

    /**
     * The points of the roi: a polygon for an area roi, a polyline otherwise.
     */
    public DoublePolygon(Roi roi)
// -------------------------------------------------------------------------
    {
        this(roi, roi.isArea() ? Roi.POLYGON : Roi.POLYLINE);
    }

    /**
     * The points of the roi, as a polygon of that type.
     */
    public DoublePolygon(Roi roi, int type)
// -------------------------------------------------------------------------
    {
        this(roi.getFloatPolygon(), type);
    }

    private DoublePolygon(FloatPolygon p, int type)
// -------------------------------------------------------------------------
    {
        this(type);
        for (int i = 0; i < p.npoints; i++) {
            addPoint(p.xpoints[i], p.ypoints[i]);
        }
    }

    /**
     * The smallest convex polygon holding the points.
     */
    public DoublePolygon getConvexHull()
    {
        FloatPolygon hull = new PolygonRoi(new FloatPolygon(getXpoints(), getYpoints(), npoints), Roi.POLYGON).getFloatConvexHull();
        return new DoublePolygon(hull, Roi.POLYGON);
    }

    public void addPoint(double x, double y)
    {
        if (npoints == xpoints.length) {
            xpoints = Arrays.copyOf(xpoints, npoints * 2);
            ypoints = Arrays.copyOf(ypoints, npoints * 2);
        }
        xpoints[npoints] = (float) x;
        ypoints[npoints] = (float) y;
        npoints++;
    }

    public void add(double x, double y)
    {
        addPoint(x, y);
    }

    public float[] getXpoints()
    {
        return Arrays.copyOf(xpoints, npoints);
    }

    public float[] getYpoints()
    {
        return Arrays.copyOf(ypoints, npoints);
    }

    /**
     * Shows the profile y with its fitted values over x.
     */
    public static void plot(String title, double[] x, double[] y, double[] fit)
    {
        plot(title, x, new double[][]{y, fit});
    }

    /**
     * Shows each row of ys over x, one colour a row.
     */
    public static void plot(String title, double[] x, double[][] ys)
    {
        Plot plot = new Plot(title, "x", "y");
        for (int i = 0; i < ys.length; i++) {
            plot.setColor(PLOT_COLORS[i % PLOT_COLORS.length]);
            plot.addPoints(x, ys[i], Plot.LINE);
        }
        plot.show();
    }

    public void addPoint(FloatPoint p)
    {
        addPoint(p.x, p.y);
    }

    public FloatPoint getPoint(int i)
    {
        return new FloatPoint(xpoints[i], ypoints[i]);
    }

    public FloatPoint[] toArray()
    {
        FloatPoint[] points = new FloatPoint[npoints];
        for (int i = 0; i < npoints; i++) {
            points[i] = getPoint(i);
        }
        return points;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void setStrokeColor(Color color)
    {
        setColor(color);
    }

    public Color getColor()
    {
        return color;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Line style of the drawn polygon: 0 solid, 1 dashed, 2 dotted.
     */
    public void setStyle(int style)
    {
        this.style = style;
    }

    public int getStyle()
    {
        return style;
    }

    public int getType()
    {
        return type;
    }

    public void scale(double factor)
    {
        scale(factor, factor);
    }

    /**
     * A copy mirrored across the y axis (x to -x).
     */
    public DoublePolygon getReversedXPolygon()
    {
        DoublePolygon polygon = new DoublePolygon(type);
        for (int i = 0; i < npoints; i++) {
            polygon.addPoint(-xpoints[i], ypoints[i]);
        }
        return polygon;
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth()
    {
        return strokeWidth;
    }

    private boolean isClosed()
    {
        return type == Roi.POLYGON;
    }

    /**
     * Length of the path; with closed set, a polygon counts its closing side too.
     */
    public double getLength(boolean closed)
    {
        double length = 0;
        int n = closed && isClosed() ? npoints : npoints - 1;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % npoints;
            length += Math.hypot(xpoints[j] - xpoints[i], ypoints[j] - ypoints[i]);
        }
        return length;
    }

    /**
     * Distance along the path from the first point to each point.
     */
    public double[] getCumulatedDistance()
    {
        double[] d = new double[npoints];
        for (int i = 1; i < npoints; i++) {
            d[i] = d[i - 1] + Math.hypot(xpoints[i] - xpoints[i - 1], ypoints[i] - ypoints[i - 1]);
        }
        return d;
    }

    /**
     * The point at the fraction r of the path's length (closing side included for a polygon).
     */
    public FloatPoint getPointRelative(double r)
    {
        double left = r * getLength(true);
        int n = isClosed() ? npoints : npoints - 1;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % npoints;
            double l = Math.hypot(xpoints[j] - xpoints[i], ypoints[j] - ypoints[i]);
            if (left <= l && l > 0) {
                return new FloatPoint(xpoints[i] + (xpoints[j] - xpoints[i]) * left / l, ypoints[i] + (ypoints[j] - ypoints[i]) * left / l);
            }
            left -= l;
        }
        return getPoint(isClosed() ? 0 : npoints - 1);
    }

    public int getNearestIndex(FloatPoint p)
    {
        int index = -1;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < npoints; i++) {
            double d = Math.hypot(xpoints[i] - p.x, ypoints[i] - p.y);
            if (d < min) {
                min = d;
                index = i;
            }
        }
        return index;
    }

    /**
     * True when the point is inside the polygon (even-odd rule).
     */
    public boolean contains(FloatPoint p)
    {
        return new FloatPolygon(xpoints, ypoints, npoints).contains(p.x, p.y);
    }

    /**
     * The points where this path crosses the outline of polygon, in their order along this path.
     */
    public DoublePolygon getIntersection(DoublePolygon polygon)
    {
        DoublePolygon crossings = new DoublePolygon(Roi.POLYLINE);
        int n = isClosed() ? npoints : npoints - 1;
        int m = polygon.isClosed() ? polygon.npoints : polygon.npoints - 1;
        for (int i = 0; i < n; i++) {
            int i1 = (i + 1) % npoints;
            double x1 = xpoints[i], y1 = ypoints[i], dx = xpoints[i1] - x1, dy = ypoints[i1] - y1;
            ArrayList<double[]> found = new ArrayList<>();
            for (int j = 0; j < m; j++) {
                int j1 = (j + 1) % polygon.npoints;
                double x3 = polygon.xpoints[j], y3 = polygon.ypoints[j];
                double ex = polygon.xpoints[j1] - x3, ey = polygon.ypoints[j1] - y3;
                double d = dx * ey - dy * ex;
                if (d == 0) {
                    continue;
                }
                // t along this side, u along the polygon's; half-open so a shared vertex counts once
                double t = ((x3 - x1) * ey - (y3 - y1) * ex) / d;
                double u = ((x3 - x1) * dy - (y3 - y1) * dx) / d;
                if (t >= 0 && t < 1 && u >= 0 && u < 1) {
                    found.add(new double[]{t, x1 + t * dx, y1 + t * dy});
                }
            }
            found.sort((c1, c2) -> Double.compare(c1[0], c2[0]));
            for (double[] c : found) {
                crossings.addPoint(c[1], c[2]);
            }
        }
        return crossings;
    }

    /**
     * The path cut at the points lying on it, as polylines. For a polygon the piece through the
     * first point is one piece.
     */
    public DoublePolygon[] split(FloatPoint[] points)
    {
        ArrayList<DoublePolygon> parts = new ArrayList<>();
        DoublePolygon part = new DoublePolygon(Roi.POLYLINE);
        part.addPoint(xpoints[0], ypoints[0]);
        int n = isClosed() ? npoints : npoints - 1;
        for (int i = 0; i < n; i++) {
            int i1 = (i + 1) % npoints;
            double x1 = xpoints[i], y1 = ypoints[i], dx = xpoints[i1] - x1, dy = ypoints[i1] - y1;
            double l2 = dx * dx + dy * dy;
            ArrayList<double[]> cuts = new ArrayList<>();
            for (FloatPoint p : points) {
                double t = l2 > 0 ? ((p.x - x1) * dx + (p.y - y1) * dy) / l2 : -1;
                if (t >= 0 && t < 1 && Math.hypot(x1 + t * dx - p.x, y1 + t * dy - p.y) < 0.01) {
                    cuts.add(new double[]{t, p.x, p.y});
                }
            }
            cuts.sort((c1, c2) -> Double.compare(c1[0], c2[0]));
            for (double[] c : cuts) {
                part.addPoint(c[1], c[2]);
                parts.add(part);
                part = new DoublePolygon(Roi.POLYLINE);
                part.addPoint(c[1], c[2]);
            }
            part.addPoint(xpoints[i1], ypoints[i1]);
        }
        if (isClosed() && !parts.isEmpty()) {
            DoublePolygon first = parts.remove(0);
            for (int k = 1; k < first.npoints; k++) {
                part.addPoint(first.xpoints[k], first.ypoints[k]);
            }
        }
        parts.add(part);
        return parts.toArray(new DoublePolygon[0]);
    }

    /**
     * Spline through the points, sampled every interval pixels along its length.
     */
    public DoublePolygon fitSplineForStraightening(double interval)
    {
        PolygonRoi roi = new PolygonRoi(new FloatPolygon(getXpoints(), getYpoints(), npoints), Roi.POLYLINE);
        if (npoints > 2) {
            roi.fitSpline();
        }
        return new DoublePolygon(roi.getInterpolatedPolygon(interval, false), Roi.POLYLINE);
    }

    /**
     * The polygon as a roi of its type, with its colour and line width.
     */
    public Roi getRoi()
    {
        Roi roi = new PolygonRoi(new FloatPolygon(getXpoints(), getYpoints(), npoints), type);
        if (color != null) {
            roi.setStrokeColor(color);
        }
        if (strokeWidth > 0) {
            roi.setStrokeWidth(strokeWidth);
        }
        return roi;
    }

    public Roi getRoi(String name, DisplayItem display)
    {
        Roi roi = getRoi();
        roi.setName(name);
        roi.setStrokeColor(display.getColor());
        roi.setStrokeWidth(display.getStrokeWidth());
        return roi;
    }

    public DoublePolygon duplicate()
    {
        DoublePolygon r = new DoublePolygon(type);
        r.addPoint(this);
        return r;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Appends the points of the polygon.
     */
    public void addPoint(DoublePolygon p)
    {
        for (int i = 0; i < p.npoints; i++) {
            addPoint(p.xpoints[i], p.ypoints[i]);
        }
    }

    /**
     * Reverses the order of the points in place.
     */
    public DoublePolygon reverse()
    {
        for (int i = 0, j = npoints - 1; i < j; i++, j--) {
            float x = xpoints[i], y = ypoints[i];
            xpoints[i] = xpoints[j];
            ypoints[i] = ypoints[j];
            xpoints[j] = x;
            ypoints[j] = y;
        }
        return this;
    }

    /**
     * Repeats the first point at the end, unless the last point already is the first.
     */
    public void close()
    {
        if (npoints > 1 && !same(0, npoints - 1)) {
            addPoint(xpoints[0], ypoints[0]);
        }
    }

    private boolean same(int i, int j)
    {
        return xpoints[i] == xpoints[j] && ypoints[i] == ypoints[j];
    }

    /**
     * Removes each point equal to the one before it.
     */
    public void removeDoublon()
    {
        int n = Math.min(npoints, 1);
        for (int i = 1; i < npoints; i++) {
            if (!same(i, n - 1)) {
                xpoints[n] = xpoints[i];
                ypoints[n++] = ypoints[i];
            }
        }
        npoints = n;
    }

    /**
     * Turns the points about the origin, counterclockwise on an image (y down) for a positive
     * angle, as ImageProcessor.rotateLeft.
     */
    public void rotate(double angle)
    {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        for (int i = 0; i < npoints; i++) {
            double x = xpoints[i], y = ypoints[i];
            xpoints[i] = (float) (x * cos + y * sin);
            ypoints[i] = (float) (y * cos - x * sin);
        }
    }

    public void translate(double dx, double dy)
    {
        for (int i = 0; i < npoints; i++) {
            xpoints[i] += dx;
            ypoints[i] += dy;
        }
    }

    public void scale(double sx, double sy)
    {
        for (int i = 0; i < npoints; i++) {
            xpoints[i] *= sx;
            ypoints[i] *= sy;
        }
    }

    /**
     * Moves the polygon so that the centre of the rectangle comes to the origin.
     */
    public void center(Rectangle bounds)
    {
        translate(-bounds.getCenterX(), -bounds.getCenterY());
    }

    /**
     * Turns the polygon so that the line from its first to its last point points along +y for
     * orientation 0 and along -y (upwards in an image) for orientation 1.
     */
    public void setOrientation(int orientation)
    {
        rotate(orientation * Math.PI - Geometry.getSignedOrientation(getPoint(0), getPoint(npoints - 1)));
    }

    public Rectangle2D.Float getFloatBounds()
    {
        if (npoints == 0) {
            return new Rectangle2D.Float();
        }
        float[] x = getXpoints(), y = getYpoints();
        Arrays.sort(x);
        Arrays.sort(y);
        return new Rectangle2D.Float(x[0], y[0], x[npoints - 1] - x[0], y[npoints - 1] - y[0]);
    }

    public Rectangle getBounds()
    {
        Rectangle2D.Float r = getFloatBounds();
        int x = (int) Math.floor(r.x), y = (int) Math.floor(r.y);
        return new Rectangle(x, y, (int) Math.ceil(r.x + r.width) - x, (int) Math.ceil(r.y + r.height) - y);
    }

    /**
     * Length of each side, from each point to the next; 0 for the last point.
     */
    public double[] getDistance()
    {
        double[] d = new double[npoints];
        for (int i = 0; i < npoints - 1; i++) {
            d[i] = Math.hypot(xpoints[i + 1] - xpoints[i], ypoints[i + 1] - ypoints[i]);
        }
        return d;
    }

    /**
     * Turning angle at each point between the lines from the point delta points before and to the
     * point delta points after, positive where the line turns clockwise on an image (against
     * rotate); 0 where these points are missing. It is the angle getProjectionPoint takes as
     * PI - angle.
     */
    public double[] getSignedAngularity(int delta)
    {
        double[] a = new double[npoints];
        for (int i = delta; i < npoints - delta; i++) {
            double in = Math.atan2(ypoints[i] - ypoints[i - delta], xpoints[i] - xpoints[i - delta]);
            double out = Math.atan2(ypoints[i + delta] - ypoints[i], xpoints[i + delta] - xpoints[i]);
            a[i] = Math.atan2(Math.sin(out - in), Math.cos(out - in));
        }
        return a;
    }

    /**
     * Position (side index plus fraction) of the point at a relative length along the line, the
     * side index at most npoints - 2.
     */
    private double locate(double fraction)
    {
        double[] d = getDistance();
        double t = fraction * Geometry.sum(d);
        int k = 0;
        while (k < npoints - 2 && t > d[k]) {
            t -= d[k++];
        }
        return k + (d[k] > 0 ? Math.max(0, Math.min(1, t / d[k])) : 0);
    }

    private FloatPoint getPointAt(double position)
    {
        int k = (int) Math.min(position, npoints - 2);
        double f = position - k;
        return new FloatPoint(xpoints[k] + f * (xpoints[k + 1] - xpoints[k]),
                ypoints[k] + f * (ypoints[k + 1] - ypoints[k]));
    }

    /**
     * Point at half the length of the line.
     */
    public FloatPoint getMidPoint()
    {
        return getPointRelative(0.5);
    }

    /**
     * The point at a relative length along the line (point 1) between the points one unit before
     * (point 0) and after it (point 2) along its side; empty for fewer than two points.
     */
    public DoublePolygon getAxisRelative(double fraction)
    {
        DoublePolygon r = new DoublePolygon(Roi.POLYLINE);
        if (npoints > 1) {
            double position = locate(fraction);
            int k = (int) Math.min(position, npoints - 2);
            double dx = xpoints[k + 1] - xpoints[k], dy = ypoints[k + 1] - ypoints[k];
            double l = Math.max(Math.hypot(dx, dy), Double.MIN_VALUE);
            FloatPoint p = getPointAt(position);
            r.addPoint(p.x - dx / l, p.y - dy / l);
            r.addPoint(p);
            r.addPoint(p.x + dx / l, p.y + dy / l);
        }
        return r;
    }

    /**
     * The side nearest to the point (index of its first point) and the distance to it.
     */
    public ProjectionPoint getProjectionOrthogonal(FloatPoint p)
    {
        int index = 0;
        double min = npoints > 0 ? Math.hypot(p.x - xpoints[0], p.y - ypoints[0]) : Double.NaN;
        for (int i = 0; i < npoints - 1; i++) {
            double d = Line2D.ptSegDist(xpoints[i], ypoints[i], xpoints[i + 1], ypoints[i + 1], p.x, p.y);
            if (i == 0 || d < min) {
                min = d;
                index = i;
            }
        }
        return new ProjectionPoint(index, min);
    }

    /**
     * Point at the given length from 'to', in the direction from 'to' to 'from' turned by angle
     * (in the sense of rotate).
     */
    public static FloatPoint getProjectionPoint(FloatPoint from, FloatPoint to, double angle, double length)
    {
        return getProjectionPoint(from, to, angle, length, length);
    }

    /**
     * Same with an ellipse: length along the direction from 'to' to 'from', side across it.
     */
    public static FloatPoint getProjectionPoint(FloatPoint from, FloatPoint to, double angle, double length,
            double side)
    {
        double ux = from.x - to.x, uy = from.y - to.y;
        double l = Math.max(Math.hypot(ux, uy), Double.MIN_VALUE);
        ux /= l;
        uy /= l;
        double a = length * Math.cos(angle), b = side * Math.sin(angle);
        return new FloatPoint(to.x + a * ux + b * uy, to.y + a * uy - b * ux);
    }

    /**
     * Resamples the line to size points spread evenly along it (a polygon's closing side
     * included); without interpolation each point is moved to the nearer end of its side.
     */
    public void setSize(int size, boolean interpolate)
    {
        if (npoints < 2 || size < 2) {
            return;
        }
        boolean closed = isClosed();
        int n = closed ? npoints + 1 : npoints;
        double[] at = new double[n];
        for (int i = 1; i < n; i++) {
            int j = i % npoints;
            at[i] = at[i - 1] + Math.hypot(xpoints[j] - xpoints[i - 1], ypoints[j] - ypoints[i - 1]);
        }
        double step = at[n - 1] / (closed ? size : size - 1);
        float[] x = new float[size], y = new float[size];
        for (int i = 0, k = 0; i < size; i++) {
            double t = i * step;
            while (k < n - 2 && at[k + 1] < t) {
                k++;
            }
            double f = at[k + 1] > at[k] ? Math.min(1, (t - at[k]) / (at[k + 1] - at[k])) : 0;
            f = interpolate ? f : Math.round(f);
            int j = (k + 1) % npoints;
            x[i] = (float) (xpoints[k] + f * (xpoints[j] - xpoints[k]));
            y[i] = (float) (ypoints[k] + f * (ypoints[j] - ypoints[k]));
        }
        xpoints = x;
        ypoints = y;
        npoints = size;
    }

    /**
     * Point at a distance r from point i, turned by angle from the direction of the line towards
     * the first point (PI / 2: the right side on an image, going from the first to the last point).
     */
    private FloatPoint getSheathPoint(int i, double angle, double r)
    {
        int a = Math.max(i - 1, 0), b = Math.min(i + 1, npoints - 1);
        FloatPoint p = getPoint(i);
        return getProjectionPoint(new FloatPoint(p.x + xpoints[a] - xpoints[b], p.y + ypoints[a] - ypoints[b]),
                p, angle, r);
    }

    /**
     * Adds count points of a pole at the first or last point, value j at PI / 2 - span * j /
     * (values.length - 1) from the outward direction (the last pole mirrored), j going from first
     * by step.
     */
    private void addPole(DoublePolygon target, boolean last, float[] values, double span, int first,
            int count, int step)
    {
        for (int k = 0, j = first; k < count; k++, j += step) {
            double a = Math.PI / 2 - span * j / (values.length - 1);
            target.addPoint(getSheathPoint(last ? npoints - 1 : 0, last ? Math.PI - a : a, values[j]));
        }
    }

    private double getRelative(int i)
    {
        return npoints > 1 ? (double) i / (npoints - 1) : 0;
    }

    private static float[] row(float[][] values, int i)
    {
        return values != null && i < values.length && values[i] != null ? values[i] : new float[0];
    }

    /**
     * Adds to target the outline of a cell around this axis: widths[0] and widths[1] the widths of
     * the right and left sides along the axis (on an image, from its first to its last point),
     * widths[2] and widths[3] the radii of the poles at the first and last point, swept over a half
     * turn from the right to the left side (the end values, across the axis, are the sides' own).
     * The outline runs along the right side, round the last pole, back along the left side and
     * round the first pole. Missing rows are left out.
     */
    public void setSheathTo(DoublePolygon target, float[][] widths)
    {
        float[] right = row(widths, 0), left = row(widths, 1), pole1 = row(widths, 2), pole2 = row(widths, 3);
        for (int i = 0; i < npoints && right.length > 0; i++) {
            target.addPoint(getSheathPoint(i, Math.PI / 2, Geometry.interpolate(getRelative(i), right)));
        }
        addPole(target, true, pole2, Math.PI, 1, pole2.length - 2, 1);
        for (int i = npoints - 1; i >= 0 && left.length > 0; i--) {
            target.addPoint(getSheathPoint(i, -Math.PI / 2, Geometry.interpolate(getRelative(i), left)));
        }
        addPole(target, false, pole1, Math.PI, pole1.length - 2, pole1.length - 2, -1);
    }

    /**
     * Right half of a cell outline around the axis: the mean widths along it and, for each pole,
     * the radii from the side (first value) to the tip on the axis (last value). It runs from the
     * tip of the first pole to the tip of the last one, closed along the axis.
     */
    public static DoublePolygon getHalfSheath(DoublePolygon axis, float[] widths, float[][] poles)
    {
        DoublePolygon r = new DoublePolygon(Roi.POLYGON);
        float[] pole1 = row(poles, 0), pole2 = row(poles, 1);
        axis.addPole(r, false, pole1, Math.PI / 2, pole1.length - 1, pole1.length - 1, -1);
        for (int i = 0; i < axis.npoints && widths.length > 0; i++) {
            r.addPoint(axis.getSheathPoint(i, Math.PI / 2, Geometry.interpolate(axis.getRelative(i), widths)));
        }
        axis.addPole(r, true, pole2, Math.PI / 2, 1, pole2.length - 1, 1);
        return r;
    }

    /**
     * Moves each point by distance along the outward normal of the outline.
     */
    public void dilate(double distance)
    {
        double area = 0;
        for (int i = 0; i < npoints; i++) {
            int j = (i + 1) % npoints;
            area += xpoints[i] * ypoints[j] - xpoints[j] * ypoints[i];
        }
        double d = area > 0 ? distance : -distance;
        float[] x = new float[npoints], y = new float[npoints];
        for (int i = 0; i < npoints; i++) {
            int a = i, b = i;
            do {
                a = (a + npoints - 1) % npoints;
            } while (a != i && same(a, i));
            do {
                b = (b + 1) % npoints;
            } while (b != i && same(b, i));
            double dx = xpoints[b] - xpoints[a], dy = ypoints[b] - ypoints[a];
            double l = Math.max(Math.hypot(dx, dy), Double.MIN_VALUE);
            x[i] = (float) (xpoints[i] + d * dy / l);
            y[i] = (float) (ypoints[i] - d * dx / l);
        }
        xpoints = x;
        ypoints = y;
    }

    /**
     * Keeps every step-th point, the last one and those where the line turns by more than angle
     * degrees.
     */
    public void simplify(int step, double angle)
    {
        double[] turn = getSignedAngularity(1);
        int n = 0;
        for (int i = 0; i < npoints; i++) {
            if (i % step == 0 || i == npoints - 1 || Math.abs(Math.toDegrees(turn[i])) > angle) {
                xpoints[n] = xpoints[i];
                ypoints[n++] = ypoints[i];
            }
        }
        npoints = n;
    }

    public Point[] toPoints()
    {
        Point[] points = new Point[npoints];
        for (int i = 0; i < npoints; i++) {
            points[i] = new Point(new double[]{xpoints[i], ypoints[i]});
        }
        return points;
    }

    /**
     * The points rounded to pixels, the last one on top.
     */
    public Stack<java.awt.Point> toStack()
    {
        Stack<java.awt.Point> stack = new Stack<>();
        for (int i = 0; i < npoints; i++) {
            stack.push(new java.awt.Point(Math.round(xpoints[i]), Math.round(ypoints[i])));
        }
        return stack;
    }

    private Path2D toPath()
    {
        Path2D.Float path = new Path2D.Float();
        for (int i = 0; i < npoints; i++) {
            if (i == 0) {
                path.moveTo(xpoints[i], ypoints[i]);
            } else {
                path.lineTo(xpoints[i], ypoints[i]);
            }
        }
        if (isClosed() && npoints > 0) {
            path.closePath();
        }
        return path;
    }

    /**
     * Draws the polygon with its origin at the centre of the rectangle, scaled by the proportion
     * that scale gives for its bounds (the same factor for x and y with equalProp), over its error
     * band filled in a light tone of the current colour. Returns the drawn outline.
     */
    public static Shape draw(Graphics2D g, DoublePolygon polygon, DoublePolygon error, int x, int y,
            int width, int height, Scale2D scale, boolean equalProp)
    {
        Proportion p = scale.getProportion(polygon.getBounds(), width, height, equalProp);
        double cx = x + width / 2.0, cy = y + height / 2.0;
        AffineTransform t = p.rotated ? new AffineTransform(0, p.y, p.x, 0, cx, cy)
                : new AffineTransform(p.x, 0, 0, p.y, cx, cy);
        Color color = g.getColor();
        if (error != null && error.npoints > 0) {
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 64));
            g.fill(t.createTransformedShape(error.toPath()));
        }
        Shape shape = t.createTransformedShape(polygon.toPath());
        g.setColor(polygon.color != null ? polygon.color : color);
        if (polygon.strokeWidth > 0) {
            g.setStroke(new BasicStroke(polygon.strokeWidth));
        }
        g.draw(shape);
        g.setColor(color);
        return shape;
    }

    public static void log(float[] values)
    {
        IJ.log(Arrays.toString(values));
    }
}
