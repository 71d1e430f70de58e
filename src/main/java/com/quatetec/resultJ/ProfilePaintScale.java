/*
 * Maps numbers to a fixed set of bin colours that the constructor takes once from a LUT. Later
 * bound changes only move where values fall and never change the colours. getPaint scales a value
 * linearly between the bounds into a bin index and clamps it, and the getters expose the settings.
 */
package com.quatetec.resultJ;

import ij.plugin.LutLoader;

import java.awt.Color;
import java.awt.Paint;
import java.awt.image.IndexColorModel;
import java.io.Serializable;

import org.jfree.chart.renderer.PaintScale;

/**
 * Paint scale of an ImageJ LUT (by name; grays when empty or unknown) cut into bin colours. LUT
 * mode 1 inverts the LUT. Background mode 0 keeps a white background, any other mode takes the
 * first colour of the LUT. When the background is not included, values at or below the lower
 * bound are not painted. size is the width of the legend strip.
 */
public class ProfilePaintScale implements ColorScale, PaintScale, Serializable
// =============================================================================
{
    private double lowerBound, upperBound;
    private final String lut;
    private final int bin, lutMode, backgroundMode, size;
    private final boolean backgroundIncluded;
    private final Color[] colors;
    private static final long serialVersionUID = 1L;

    public ProfilePaintScale(double lowerBound, double upperBound, String lut, int bin, int lutMode,
                             int backgroundMode, boolean backgroundIncluded, int size)
// -------------------------------------------------------------------------
    {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.lut = lut;
        // There is at least one bin, so the colour table is never empty and getPaint's clamp
        // always has an entry to return.
        this.bin = Math.max(bin, 1);
        this.lutMode = lutMode;
        this.backgroundMode = backgroundMode;
        this.backgroundIncluded = backgroundIncluded;
        this.size = size;
        // An empty name skips the lookup, and any null result falls back to grays.
        IndexColorModel cm = lut.isEmpty() ? null : LutLoader.getLut(lut);
        cm = cm != null ? cm : LutLoader.getLut("grays");
        colors = new Color[this.bin];
        for (int i = 0; i < this.bin; i++) {
            // Bin i takes the LUT entry at its place in 0-255, from the end in LUT mode 1.
            int index = this.bin > 1 ? i * 255 / (this.bin - 1) : 0;
            // With 5 bins the entries are 0, 63, 127, 191 and 255, because integer division rounds
            // down. In LUT mode 1 they become 255, 192, 128, 64 and 0.
            index = lutMode == 1 ? 255 - index : index;
            colors[i] = new Color(cm.getRGB(index));
        }
    }

    public double getLowerBound()
    {
        return lowerBound;
    }

    public double getUpperBound()
    {
        return upperBound;
    }

    /**
     * Only the bounds change here, and the colour table built in the constructor stays as it is.
     */
    public void setBounds(double lowerBound, double upperBound)
    {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public Paint getPaint(double value)
    {
        return getPaint(value, lowerBound, upperBound);
    }

    /**
     * Bounds passed here override the stored ones for this call only.
     */
    public Paint getPaint(double value, double lowerBound, double upperBound)
    {
        // NaN gives null whatever backgroundIncluded says.
        if (Double.isNaN(value) || (!backgroundIncluded && value <= lowerBound)) {
            return null;
        }
        // With bounds 0 to 10 and 5 bins, a value of 3 gives 1.5 and so bin 1, while 10 gives 5
        // and is clamped to bin 4. With equal bounds the quotient is infinite or NaN, and the cast
        // and clamp still yield bin 0 or the last bin.
        int i = (int) ((value - lowerBound) / (upperBound - lowerBound) * bin);
        return colors[Math.max(0, Math.min(bin - 1, i))];
    }

    public Color getBackgroundColor()
    {
        // Any mode other than 0 uses the colour of bin 0, which is the last LUT entry in LUT mode
        // 1.
        return backgroundMode == 0 ? Color.WHITE : colors[0];
    }

    public String getLut()
    {
        return lut;
    }

    public int getLutMode()
    {
        return lutMode;
    }

    public int getBin()
    {
        return bin;
    }

    public int getBackgroundMode()
    {
        return backgroundMode;
    }

    public boolean isBackgroundIncluded()
    {
        return backgroundIncluded;
    }

    public int getSize()
    {
        return size;
    }
}
