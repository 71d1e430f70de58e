package com.quatetec.resultJ;

import com.quatetec.resultJ.chart.AbstractMap2D;

import ij.process.ImageProcessor;

import java.awt.geom.Rectangle2D;

/**
 * Map of the pixel values of an image over an area.
 */
public class ImDensity2D extends AbstractMap2D
// =============================================================================
{
    public ImDensity2D(Rectangle2D area, ImageProcessor ip)
// -------------------------------------------------------------------------
    {
        super(area, Geometry.toDouble(ip.getFloatArray()));
    }
}
