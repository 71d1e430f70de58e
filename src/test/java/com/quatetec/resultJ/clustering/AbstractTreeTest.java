/*
 * Checks hierarchical clustering on four points on a line. Point scores pairs by absolute distance
 * and averages clusters by their mean. The first test checks, for each linkage, the merge scores,
 * the node count and the leaf order. The second cuts the tree at a threshold and checks the
 * cluster items, the per-series ratios, the minimum occurrence, and that a threshold of 0 turns
 * the cut off.
 */
package com.quatetec.resultJ.clustering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quatetec.resultJ.DrawingOption;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Scale;
import com.quatetec.resultJ.Scale2D;
import com.quatetec.resultJ.Scorable;
import com.quatetec.resultJ.Score;
import com.quatetec.resultJ.TreeParameters;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * Clustering of points on a line, scored by their distance: a = 0, b = 1, c = 4, d = 10.
 */
public class AbstractTreeTest
{
    /**
     * A value scored against others by the distance, averaged by the mean.
     */
    static class Point implements Scorable
    {
        final double v;
        Object series;

        Point(double v, Object series)
        {
            this.v = v;
            this.series = series;
        }

        public Score getScore(int mode, Scorable s)
        {
            // The score is the absolute difference: a to b is 1, b to c is 3, c to d is 6.
            return new Score(Math.abs(v - ((Point) s).v), 0, mode);
        }

        public Scorable getItem(Score score)
        {
            return this;
        }

        /**
         * Ignores stat and returns the mean of the items, with no series, as the cluster's item.
         */
        public Scorable getItem(int stat, Scorable[] items)
        {
            double sum = 0;
            for (Scorable item : items) {
                sum += ((Point) item).v;
            }
            return new Point(sum / items.length, null);
        }

        public void setSeries(Object series)
        {
            this.series = series;
        }

        public Object getSeries()
        {
            return series;
        }

        public Shape draw(Graphics2D g, Rectangle2D bounds, Scale2D s2, Scale s, DrawingOption o)
        {
            // Draws nothing and returns the given bounds.
            return bounds;
        }
    }

    final Point a = new Point(0, "S1"), b = new Point(1, "S1"), c = new Point(4, "S2"), d = new Point(10, "S2");

    private static double[] values(Scorable[] items)
    {
        double[] v = new double[items.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = ((Point) items[i]).v;
        }
        return v;
    }

    @Test
    public void mergesTheClosestClustersFirstUnderEachLinkage()
    {
        // a-b merge first (1), then ab-c, then abc-d, at the Lance-Williams distances of each
        // linkage: single, complete, UPGMA, UPGMC, Ward, and Score (single again).
        double[][] scores = {{3, 6}, {4, 10}, {3.5, 25 / 3.0}, {3.25, 67 / 9.0}, {13 / 3.0, 67 / 6.0}, {3, 6}};
        // Worked for UPGMC: ab to c = 4/2 + 3/2 - 1/4 = 3.25, ab to d = 9.25, and abc to d = 2/3 ·
        // 9.25 + 1/3 · 6 - 2/9 · 3.25 = 67/9. For Ward: ab to c = (2·4 + 2·3 - 1) / 3 = 13/3.
        for (int linkage = 0; linkage < scores.length; linkage++) {
            Property p = new Property();
            p.set("TREE_LINKAGE", linkage);
            // Items are given as d, a, c, b. The root's second child is abc, so d is its first
            // child. toArray holds 4 leaves plus 3 merges, which is 7.
            AbstractTree tree = new AbstractTree(new Scorable[] {d, a, c, b}, new TreeParameters(p));
            TreeCluster root = tree.getRoot();
            TreeCluster abc = root.getChildren()[1];
            String name = TreeParameters.LINKAGE_NAME[linkage];
            assertEquals(name, scores[linkage][1], root.getScore(), 1e-9);
            assertEquals(name, scores[linkage][0], abc.getScore(), 1e-9);
            assertEquals(name, 1, abc.getChildren()[0].getScore(), 1e-9);
            assertEquals(name, 7, tree.toArray().length);
            // Without a threshold each item is a cluster, in tree order: b moves next to a.
            assertArrayEquals(name, new double[] {10, 0, 1, 4}, values(tree.getScorableItems()), 0);
        }
    }

    @Test
    public void cutsAtTheThresholdAndKeepsTheOccurrenceRange()
    {
        Property p = new Property();
        p.set("TREE_THRESHOLD", 3.5);
        AbstractTree tree = new AbstractTree(new Scorable[] {a, b, c, d}, new TreeParameters(p));
        // At 3.5 the tree splits into {a, b, c} and {d}.
        TreeCluster[] clusters = tree.getItems();
        assertEquals(2, clusters.length);
        assertEquals(3, clusters[0].size());
        // A cluster's item is the average of its items.
        assertArrayEquals(new double[] {5 / 3.0, 10}, values(tree.getScorableItems()), 1e-9);
        // Ratio is the cluster's share of all items: 3 of 4.
        assertEquals("0.7500", clusters[0].getInfo("Ratio"));
        // After setRatio, a series' ratio is the share of that series' items in the cluster. Both
        // S1 items are in the first cluster, giving 1; one of the two S2 items is there, giving
        // 0.5; and the second cluster counts d alone.
        tree.setRatio(new Object[] {"S1", "S2"});
        assertEquals(1, clusters[0].getRatios()[0].getInfo("Ratio"), 0);
        assertEquals(0.5, clusters[0].getRatios()[1].getInfo("Ratio"), 0);
        assertEquals(1, clusters[1].getRatios()[1].getInfo("Count"), 0);

        // A minimum occurrence of 2 drops the single-item cluster {d}.
        p.set("TREE_MIN_OCCURENCE", 2);
        tree.updateParameters(new TreeParameters(p));
        assertEquals(1, tree.getItems().length);
        assertEquals(3, tree.getItems()[0].size());
        // A threshold of 0 is off: every item stays a cluster.
        p.set("TREE_THRESHOLD", 0);
        p.set("TREE_MIN_OCCURENCE", 0);
        tree.updateParameters(new TreeParameters(p));
        assertEquals(4, tree.getItems().length);
    }
}
