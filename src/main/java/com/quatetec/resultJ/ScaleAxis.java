/*
 * Ties a JFreeChart NumberAxis to a colour scale legend. Every range change that passes through
 * the three-argument setRange, whether from the fixed SCALE_MIN and SCALE_MAX or from
 * updateDataRange, copies the new bounds to the legend's ColorScale. setTo writes the settings
 * back to a Property, so a later axis built from it starts the same way.
 */
package com.quatetec.resultJ;

import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.axis.NumberAxis;

/**
 * Value axis of a colour scale, shown in its legend. Its range follows the data given to
 * updateDataRange, unless SCALE_AUTO is false: the range is then SCALE_MIN to SCALE_MAX. The
 * bounds of its scale follow its range.
 */
public class ScaleAxis extends NumberAxis implements Serializable
// =============================================================================
{
    protected final ResultChart chart;
    private final boolean auto;
    /**
     * Accumulates across calls and is never reset, so the axis can only widen.
     */
    private final Range dataRange = new Range();
    private ColorScaleLegend legend;
    private static final long serialVersionUID = 1L;

    public ScaleAxis(String name, ResultChart chart, Property property)
// -------------------------------------------------------------------------
    {
        super(name);
        this.chart = chart;
        auto = property.getB("SCALE_AUTO", true);
        if (!auto) {
            // This runs before any legend is set, so the scale bounds are not set here. They
            // follow at the next setRange after a legend with a ColorScale is set.
            setRange(property.getD("SCALE_MIN", 0), property.getD("SCALE_MAX", 1));
        }
    }

    public void setLegend(ColorScaleLegend legend)
    {
        this.legend = legend;
    }

    public ColorScaleLegend getLegend()
    {
        return legend;
    }

    /**
     * The scale of the legend, or null without a legend.
     */
    public Scale getScale()
    {
        return legend != null ? (Scale) legend.getScale() : null;
    }

    /**
     * The paint of value through the colour scale, or null without one or where it paints none.
     */
    public Paint getPaint(double value)
    {
        Scale scale = getScale();
        return scale instanceof ColorScale
                ? ((ColorScale) scale).getPaint(value, scale.getLowerBound(), scale.getUpperBound()) : null;
    }

    public void setTo(Property property)
    {
        property.set("SCALE_AUTO", Boolean.valueOf(auto));
        // Stores the current axis bounds, whether they are fixed or come from the data.
        property.set("SCALE_MIN", getLowerBound());
        property.set("SCALE_MAX", getUpperBound());
    }

    /**
     * Widens the data range to hold range, and sets the axis to the data range once it spans more
     * than one value.
     */
    public void updateDataRange(Range range)
    {
        // An empty range (no value) changes nothing.
        if (auto && range.min <= range.max) {
            dataRange.update(range.min);
            dataRange.update(range.max);
            // Example: a first call with 5 to 5 makes the data range 5 to 5 and leaves the axis as
            // it was. A later call with 3 to 3 widens the data range to 3 to 5, which is then set
            // on the axis.
            if (dataRange.max > dataRange.min) {
                setRange(dataRange.min, dataRange.max);
            }
        }
    }

    @Override
    public void setRange(org.jfree.data.Range range, boolean turnOffAutoRange, boolean notify)
    {
        super.setRange(range, turnOffAutoRange, notify);
        if (getScale() instanceof ColorScale) {
            ((ColorScale) getScale()).setBounds(range.getLowerBound(), range.getUpperBound());
        }
    }
}
