/*
 * Reads a chart's selections from a Property once, in the constructor. Subclasses build the
 * JFreeChart from the ResultData that getResultData rebuilds from the Result on every call.
 * Subclasses hook in by overriding the default methods (scale axes, shapes, thickness, LUT,
 * background mode) and by declaring public static CHECKBOXES and CHECKBOXES_DEFAULT arrays, which
 * isActive finds by reflection. Scale axes are made lazily, and setScaleLegendToChart remembers
 * the chart so that setBackgroundColor can reach its plot later.
 */
package com.quatetec.resultJ;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;
import java.util.Arrays;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;

/**
 * Base of the charts made from a Result. The selections are read from the parameters: TITLE, the
 * headings X_AXIS, Y_AXIS and Z_AXIS (axes 0, 1 and 2), SERIES, GROUPS, FILTER (a criteria) and
 * CHANNELS (channel numbers from 1, e.g. "1,2"). A check box of the chart's CHECKBOXES is stored
 * under its name, with the matching CHECKBOXES_DEFAULT as default. Series i reads
 * SERIES_ACTIVE_i, SERIES_COLOR_i, SERIES_SHAPE_i and SERIES_THICKNESS_i.
 */
public abstract class ResultChart implements Serializable
// =============================================================================
{
    /**
     * Both point to the same Result here. They are transient, so after deserialization both are
     * null: getResultData then returns null and seriesCount returns 0.
     */
    protected final transient Result result, resultModel;
    protected final Property parameters;
    protected String title, xAxis, yAxis, zAxis, series, groups, filter;
    protected int[] channels;
    protected boolean multiChart;
    private int count;
    /**
     * Transient and made lazily, so a deserialized chart rebuilds its scale axes on the next call
     * to getListOfScaleAxes.
     */
    private transient ListOfScaleAxis scaleAxes;
    /**
     * Null until setScaleLegendToChart runs; setBackgroundColor does nothing before then.
     */
    private transient JFreeChart legendChart;
    private static final long serialVersionUID = 1L;

    public ResultChart(Result result, Property parameters)
// -------------------------------------------------------------------------
    {
        this.result = result;
        this.resultModel = result;
        this.parameters = parameters;
        title = parameters.getS("TITLE", null);
        xAxis = parameters.getS("X_AXIS", "");
        yAxis = parameters.getS("Y_AXIS", "");
        zAxis = parameters.getS("Z_AXIS", "");
        series = parameters.getS("SERIES", "");
        groups = parameters.getS("GROUPS", "");
        filter = parameters.getS("FILTER", "");
        // With groups, one chart is made per group, each on its own dataset.
        multiChart = !groups.isEmpty();
        // Any run of non-digits separates the numbers, so "1,2" or "1; 2" gives 1 and 2. A leading
        // separator yields an empty first piece and an empty text yields a single empty piece;
        // both are skipped, so no channels gives an empty array.
        String[] text = parameters.getS("CHANNELS", "").split("\\D+");
        int n = 0;
        channels = new int[text.length];
        for (String s : text) {
            if (!s.isEmpty()) {
                channels[n++] = Integer.parseInt(s);
            }
        }
        // Trims the array to the n numbers kept, since skipped pieces leave unused slots at the
        // end.
        channels = Arrays.copyOf(channels, n);
    }

    public abstract ResultChart duplicate();

    /**
     * The chart of data; group is the group to draw (null or "all" for every group).
     */
    public abstract JFreeChart getChart(ResultData data, Object group);

    public Result getResult()
    {
        return result;
    }

    public Property getParameters()
    {
        return parameters;
    }

    /**
     * The values of the axis headings, or null without a Result.
     */
    public ResultData getResultData()
    {
        return resultModel != null ? resultModel.getResultData(xAxis, yAxis, zAxis, series, groups, filter) : null;
    }

    public boolean isActive(String checkboxName)
    {
        boolean active = false;
        try {
            // Reads the subclass's public static fields by reflection, so they must be public and
            // named exactly so. A class without them falls to the catch and gets false.
            String[] names = (String[]) getClass().getField("CHECKBOXES").get(null);
            boolean[] defaults = (boolean[]) getClass().getField("CHECKBOXES_DEFAULT").get(null);
            int i = Arrays.asList(names).indexOf(checkboxName);
            // Example: CHECKBOXES {A, B} with CHECKBOXES_DEFAULT {false, true} makes B on and A
            // off by default, and a name not in the list is off. A value stored under the name in
            // the parameters overrides the default.
            active = i >= 0 && defaults[i];
        } catch (ReflectiveOperationException e) {
            // a chart without check boxes has none on by default
        }
        return parameters.getB(checkboxName, active);
    }

    public String getLabelAxis(int axisIndex)
    {
        // axisIndex must be 0, 1 or 2.
        return new String[] {xAxis, yAxis, zAxis}[axisIndex];
    }

    public boolean isChannelActive()
    {
        return channels.length > 0;
    }

    /**
     * The scale axes of the chart, made once by setDefaultScaleAxes.
     */
    public ListOfScaleAxis getListOfScaleAxes()
    {
        if (scaleAxes == null) {
            scaleAxes = new ListOfScaleAxis();
            // setDefaultScaleAxes runs once, on first use, and subclasses override it to fill the
            // list.
            setDefaultScaleAxes(scaleAxes);
        }
        return scaleAxes;
    }

    /**
     * Sets the scale axes a chart starts with; the base chart has none.
     */
    public void setDefaultScaleAxes(ListOfScaleAxis scaleAxis)
    {
    }

    /**
     * The scale axes take the fonts of the chart's value axis.
     */
    public void setScaleStyle(ValueAxis axis, ListOfScaleAxis axes)
    {
        for (ScaleAxis scaleAxis : axes.toArray()) {
            // Null entries in the list are skipped.
            if (scaleAxis != null) {
                scaleAxis.setLabelFont(axis.getLabelFont());
                scaleAxis.setTickLabelFont(axis.getTickLabelFont());
            }
        }
    }

    /**
     * Adds the legends of active scale axes to chart, whose background then follows the scales.
     */
    public void setScaleLegendToChart(JChart chart, ListOfScaleAxis axes)
    {
        // The chart is stored even when the axes are inactive, so its background can still be set.
        legendChart = chart;
        if (axes.isActive()) {
            for (ScaleAxis scaleAxis : axes.toArray()) {
                if (scaleAxis != null && scaleAxis.getLegend() != null) {
                    chart.addSubtitle(scaleAxis.getLegend());
                }
            }
        }
    }

    public void setBackgroundColor(Color color)
    {
        if (legendChart != null) {
            legendChart.getPlot().setBackgroundPaint(color);
        }
    }

    public int seriesCount()
    {
        ResultData data = getResultData();
        // Rebuilds the ResultData from the whole Result on every call.
        return data != null ? data.series().length : 0;
    }

    /**
     * The display settings of each series; colours default to the JFreeChart series colours.
     */
    public SeriesLabel[] getSeries()
    {
        SeriesLabel[] labels = new SeriesLabel[seriesCount()];
        Paint[] colors = DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new SeriesLabel(i, parameters.getB("SERIES_ACTIVE_" + i, true),
                    parameters.getC("SERIES_COLOR_" + i, (Color) colors[i % colors.length]),
                    isShapeActive() ? parameters.getI("SERIES_SHAPE_" + i, getDefaultShape(i)) : -1,
                    parameters.getF("SERIES_THICKNESS_" + i, getDefaultThickness(1f)));
        }
        return labels;
    }

    public int getDefaultShape(int index)
    {
        return -1;
    }

    public boolean isShapeActive()
    {
        return true;
    }

    public float getDefaultThickness(float thickness)
    {
        return thickness;
    }

    public int getDefaultBackgroundMode()
    {
        return 0;
    }

    /**
     * lut, or the chart's default LUT when lut is empty.
     */
    public String getDefaultLut(String lut)
    {
        // With the base getDefaultLut, an empty lut gives "grays".
        return lut.isEmpty() ? getDefaultLut() : lut;
    }

    public String getDefaultLut()
    {
        return "grays";
    }

    public int getDefaultLutBin()
    {
        return 256;
    }

    /**
     * Sets the number of items plotted.
     */
    public void setCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }
}
