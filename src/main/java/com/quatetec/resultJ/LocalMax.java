/*
 * A ProfilePoint peak that also records its two valleys, its point in the image, an optional
 * fitted peak, a drawn polygon and the polygons of its fits. Callers set the valleys separately,
 * and getLowestValley chooses between them according to the inverted flag. The active flag starts
 * true.
 */
package com.quatetec.resultJ;

import java.util.ArrayList;

/**
 * A peak of a profile with its left and right valleys, its image point (position), the fitted
 * peak when peak fitting is on, and the side polygon drawn for it.
 */
public class LocalMax extends ProfilePoint
// =============================================================================
{
    /**
     * The image point of the peak; the short constructor leaves it null.
     */
    public FloatPoint position;
    /**
     * Public and never set here; it stays null unless a caller assigns it.
     */
    public PeakPoint peak;
    private ProfilePoint leftValley, rightValley;
    private boolean inverted;
    private boolean active = true;
    private DoublePolygon polygon;
    /**
     * Polygons are only added, never removed; getFitPolygons returns them as a new array, in the
     * order they were added.
     */
    private final ArrayList<DoublePolygon> fitPolygons = new ArrayList<>();

    private static final long serialVersionUID = 1L;

    /**
     * Builds a peak without an image point.
     */
    public LocalMax(int index, double position, double value, double distance, double valueInit)
// -------------------------------------------------------------------------
    {
        this(index, position, value, distance, valueInit, null);
    }

    public LocalMax(int index, double position, double value, double distance, double valueInit, FloatPoint point)
// -------------------------------------------------------------------------
    {
        super(index, position, value, distance, valueInit);
        this.position = point;
    }

    public void setLeftValley(int index, double position, double value, double distance, double valueInit)
    {
        // Each call replaces the previous valley with a new ProfilePoint.
        leftValley = new ProfilePoint(index, position, value, distance, valueInit);
    }

    public void setRightValley(int index, double position, double value, double distance, double valueInit)
    {
        rightValley = new ProfilePoint(index, position, value, distance, valueInit);
    }

    public ProfilePoint getLeftValley()
    {
        return leftValley;
    }

    public ProfilePoint getRightValley()
    {
        return rightValley;
    }

    /**
     * The deeper valley: the lower one, or the higher one for a peak of an inverted profile; null
     * when neither is set.
     */
    public ProfilePoint getLowestValley()
    {
        if (leftValley == null || rightValley == null) {
            // With one valley set, that valley is returned whatever its height.
            return leftValley != null ? leftValley : rightValley;
        }
        boolean leftLower = leftValley.y <= rightValley.y;
        // Left y 3 and right y 5 give left, or right when inverted. Equal heights give left, or
        // right when inverted.
        return leftLower != inverted ? leftValley : rightValley;
    }

    public void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public DoublePolygon getPolygon()
    {
        return polygon;
    }

    public void setPolygon(DoublePolygon polygon)
    {
        this.polygon = polygon;
    }

    public void addFitPolygon(DoublePolygon polygon)
    {
        fitPolygons.add(polygon);
    }

    public DoublePolygon[] getFitPolygons()
    {
        return fitPolygons.toArray(new DoublePolygon[0]);
    }
}
