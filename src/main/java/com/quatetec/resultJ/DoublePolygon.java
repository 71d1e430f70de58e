package com.quatetec.resultJ;

import ij.gui.Plot;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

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

    private static final Color[] PLOT_COLORS = {Color.black, Color.red, Color.blue, Color.green, Color.magenta};

    public DoublePolygon(int type)
// -------------------------------------------------------------------------
    {
        this.type = type;
        xpoints = new float[10];
        ypoints = new float[10];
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
}
