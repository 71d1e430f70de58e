/*
 * Attaches a colour-scale legend to a ScaleAxis and keeps that scale's settings in a Property. The
 * constructor reads the lut, bin, lut mode, background mode, background inclusion and size keys,
 * builds a ProfilePaintScale over the axis bounds and wraps it in a ColorScaleLegend. The fallback
 * values come from the chart when there is one, and are fixed otherwise. setTo writes the same six
 * keys back, and colorChanged passes the paint scale's background colour to the chart before
 * firing a change event.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

public class PaintScaleAxis extends ScaleAxis implements Serializable
// =============================================================================
{
    public PaintScaleAxis(String name)
// -------------------------------------------------------------------------
    {
        // With no chart and an empty Property, every setting takes its chart-free default: empty
        // lut name, 16 bins, lut mode 0, background mode 0, background included, size 20.
        this(name, null, new Property());
    }

    public PaintScaleAxis(String name, ResultChart chart, Property property)
// -------------------------------------------------------------------------
    {
        super(name, chart, property);
        // Bounds are read only after the super constructor has set up the axis. Without a chart
        // the stored SCALE_LUT is never read and an empty lut name is used; with one, it passes
        // through chart.getDefaultLut.
        ProfilePaintScale profilePaintScale = new ProfilePaintScale(getLowerBound(), getUpperBound(), chart != null ? chart.getDefaultLut(property.getS("SCALE_LUT", "")) : "",
                                                             property.getI("SCALE_BIN", chart != null ? chart.getDefaultLutBin() : 16),
                                                             property.getI("SCALE_LUT_MODE", 0),
                                                             property.getI("SCALE_BACKGROUND_MODE", chart != null ? chart.getDefaultBackgroundMode() : 0),
                                                             property.getB("SCALE_LUT_BACKGROUND_INCLUDED", true),
                                                             property.getI("SCALE_SIZE", 20));
        setLegend(new ColorScaleLegend(profilePaintScale, this));
    }

    public void setTo(Property property)
// -------------------------------------------------------------------------
    {
        // The base axis settings are written first; the colour keys are added only when the
        // current scale is a ColorScale, so other scales leave them untouched.
        super.setTo(property);
        Scale scale = getScale();
        if (scale instanceof ColorScale) {
            ColorScale colorScale = (ColorScale) scale;
            property.set("SCALE_LUT", colorScale.getLut());
            property.set("SCALE_LUT_MODE", colorScale.getLutMode());
            property.set("SCALE_BIN", colorScale.getBin());
            property.set("SCALE_BACKGROUND_MODE", colorScale.getBackgroundMode());
            property.set("SCALE_LUT_BACKGROUND_INCLUDED", Boolean.valueOf(colorScale.isBackgroundIncluded()));
            property.set("SCALE_SIZE", colorScale.getSize());
        }
    }

    public void colorChanged()
// -------------------------------------------------------------------------
    {
        Scale scale = getScale();
        // The chart background is updated only for a ProfilePaintScale on an attached chart, but
        // the change event fires in every case.
        if (chart != null && scale != null && scale instanceof ProfilePaintScale) {
            chart.setBackgroundColor(((ProfilePaintScale) scale).getBackgroundColor());
        }
        fireChangeEvent();
    }
}
