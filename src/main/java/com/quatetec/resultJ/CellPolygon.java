package com.quatetec.resultJ;

import ij.gui.Roi;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Cell outline with the band of its error (the outline between its lower and upper bounds).
 */
public class CellPolygon extends DoublePolygon
// =============================================================================
{
    private DoublePolygon errorPolygon;
    private static final long serialVersionUID = 1L;

    public CellPolygon()
// -------------------------------------------------------------------------
    {
        super(Roi.POLYGON);
    }

    public void setErrorPolygon(DoublePolygon errorPolygon)
    {
        this.errorPolygon = errorPolygon;
    }

    public DoublePolygon getErrorPolygon()
    {
        return errorPolygon;
    }

    /**
     * Draws the outline over its error band (see DoublePolygon.draw).
     */
    public Shape draw(Graphics2D g, int x, int y, int width, int height, Scale2D scale, boolean equalProp)
    {
        return draw(g, this, errorPolygon, x, y, width, height, scale, equalProp);
    }
}
