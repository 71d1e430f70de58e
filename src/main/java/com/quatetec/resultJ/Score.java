/*
 * Immutable record of a score, the orientation that gave it and the mode it was asked for;
 * ScorableShape.getScore builds a new one for each better orientation instead of changing an
 * existing one.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Result of scoring two Scorables: the score (lower is closer), the orientation of the second item
 * that gave it and the scoring mode.
 */
public class Score implements Serializable
// =============================================================================
{
    /**
     * NaN means no score; callers test for it with Double.isNaN, because NaN fails every
     * comparison.
     */
    public final double score;
    public final int orientation;
    public final int mode;
    private static final long serialVersionUID = 1L;

    /**
     * No score: NaN at orientation 0.
     */
    public Score()
// -------------------------------------------------------------------------
    {
        this(Double.NaN, 0, 0);
    }

    public Score(double score, int orientation, int mode)
// -------------------------------------------------------------------------
    {
        this.score = score;
        this.orientation = orientation;
        this.mode = mode;
    }
}
