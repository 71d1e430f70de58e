/*
 * Pairs a segment start index with a distance as a result that cannot change after construction.
 * The constructor accepts any values without checks.
 */
package com.quatetec.resultJ;

/**
 * Orthogonal projection of a point onto a polygon: the start index of the nearest segment and the
 * distance to it.
 */
public class ProjectionPoint
// =============================================================================
{
    public final int index;
    public final double projection;

    public ProjectionPoint(int index, double projection)
// -------------------------------------------------------------------------
    {
        this.index = index;
        this.projection = projection;
    }
}
