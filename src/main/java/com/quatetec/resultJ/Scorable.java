/*
 * Items that can be aligned and averaged implement this. getScore compares two items over their
 * orientations, getItem(Score) turns an item to the best orientation, and getItem(stat, items)
 * combines a set of items into one statistic item. ResultData.getScorable sets each item's series
 * before handing the items on.
 */
package com.quatetec.resultJ;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Item that can be scored against items of its kind, turned to the orientation that matches best
 * and averaged with them.
 */
public interface Scorable
// =============================================================================
{
    /**
     * Scores the item against this one over its orientations; the Score keeps the best one.
     */
    Score getScore(int mode, Scorable scorable);

    /**
     * This item turned to the orientation of the score.
     */
    Scorable getItem(Score score);

    /**
     * Statistic (a Geometry statistic code) of the items of this kind.
     */
    Scorable getItem(int stat, Scorable[] scorables);

    /**
     * The series of the item in its result, set when the items are taken out of one.
     */
    void setSeries(Object series);

    Object getSeries();

    /**
     * Draws the item in bounds, colours through scale, and gives the drawn shape.
     */
    Shape draw(Graphics2D g, Rectangle2D bounds, Scale2D scale2D, Scale scale, DrawingOption drawingOption);
}
