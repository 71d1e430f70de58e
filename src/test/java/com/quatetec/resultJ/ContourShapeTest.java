/*
 * Checks the statistics of ContourShape, ShapeSection and PoleShape on synthetic cells built by
 * cell. The tests cover mean contours over several cells with their intensity map, section medians
 * with quartile bounds, mean poles with error outlines, orientation scores, and a bent axis
 * polygon. channel gives each cell a straightened 100 x 40 image at 20 pixels a unit, with a
 * bright spot inside its tip, so the averaged map shows where the spots land.
 */
package com.quatetec.resultJ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ij.process.FloatProcessor;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.junit.Test;

/**
 * Mean cell shapes: contours, poles and sections averaged, with their intensity maps.
 */
public class ContourShapeTest
{
    /**
     * Pixels per unit in the straightened images.
     */
    static final double PX = 20;

    static float[] fill(int n, float value)
    {
        float[] v = new float[n];
        Arrays.fill(v, value);
        return v;
    }

    /** Straight cell of axis length L and width w (poles of radius w), 10 side and 11 pole wires. */
    public static ContourShape cell(float w, float L, float pole2)
    {
        ShapeSection[] s = {new ShapeSection(fill(10, w)), new ShapeSection(fill(10, w)),
            new ShapeSection(fill(11, w)), new ShapeSection(fill(11, pole2))};
        // The total length adds the two pole radii, w and pole2, to the axis length L.
        return new ContourShape(L + w + pole2, L, s);
    }

    /** 100x40 straightened image (20 px a unit, first pole on the right) bright 5 to 9 px inside its tip. */
    static ImProcessor channel(float w, float L)
    {
        FloatProcessor fp = new FloatProcessor(100, 40);
        // The tip is the image middle, 50, plus L / 2 + w units at 20 pixels each: for w 0.5 and L
        // 2, 50 + 20 x 1.5 = 80.
        int tip = (int) Math.round(50 + PX * (L / 2 + w));
        // The spot covers x from tip - 9 to tip - 5 and y from 17 to 22, around the middle row.
        fp.setRoi(tip - 9, 17, 5, 6);
        fp.setValue(100);
        fp.fill();
        fp.resetRoi();
        ImProcessor ip = new ImProcessor(fp);
        ip.setScale(new Scale2D(PX, PX));
        return ip;
    }

    @Test
    public void meanCellShapeWithItsIntensityMap()
    {
        // Widths 0.4, 0.5 and 0.6 and axis lengths 1.8, 2 and 2.2 average to 0.5 and 2. The mean
        // cell therefore has a short length of 2 and a full length of 2 + 0.5 + 0.5 = 3.
        float[][] wl = {{0.4f, 1.8f}, {0.5f, 2f}, {0.6f, 2.2f}};
        ContourShape[] cells = new ContourShape[wl.length];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = cell(wl[i][0], wl[i][1], wl[i][0]);
            cells[i].setProcessors(new ImProcessor[]{channel(wl[i][0], wl[i][1])});
        }
        ContourShape mean = ContourShape.getContourStat(1, cells);
        assertEquals(2f, mean.getShortLength(), 1e-5);
        assertEquals(3f, mean.getLength(), 1e-5);
        assertEquals(0.5f, mean.getSections()[ContourShape.POLE_2].values[5], 1e-5);

        // Straightened, the mean cell is 3 long and 1 wide, twice the 0.5 radius; a half cell is
        // 0.5 wide.
        Rectangle2D.Float straight = mean.getStraightenPolygon().getFloatBounds();
        assertEquals(3, straight.width, 0.02);
        assertEquals(1, straight.height, 0.02);
        Rectangle2D.Float half = mean.getHalfCellPolygon(0).getFloatBounds();
        assertEquals(0.5, half.width, 0.02);
        assertEquals(3, half.height, 0.02);
        Rectangle2D.Float outline = mean.getPolygon(1).getFloatBounds();
        assertEquals(1, outline.width, 0.02);

        // the three spots, each at its own pole, land on the pole of the mean cell
        Map2D map = mean.getMap2D(0, 0);
        assertEquals(39 / PX, map.getArea().getWidth(), 1e-9);
        double[][] m = map.getMap();
        assertEquals(99, m[0].length);
        // A column at the pole is bright, and the column at the middle of the cell stays at 0.
        assertTrue("spot at the pole: " + m[20][98 - 73], m[20][98 - 73] > 80);
        assertEquals(0, m[20][98 - 50], 1e-3);
    }

    @Test
    public void poleAndSectionStatistics()
    {
        ShapeSection[] s = {new ShapeSection(fill(3, 1)), new ShapeSection(fill(5, 2)),
            new ShapeSection(fill(5, 3))};
        // Sections of 3, 5 and 5 values give a median of 5 values: from 1, 2 and 3 the median is
        // 2, with quartile bounds of 1.5 and 2.5.
        ShapeSection median = s[0].getStat(16, s);
        assertArrayEquals(fill(5, 2), median.values, 1e-6f);
        assertArrayEquals(fill(5, 1.5f), median.lowerValues, 1e-6f);
        assertArrayEquals(fill(5, 2.5f), median.upperValues, 1e-6f);
        // a missing section is left out
        assertArrayEquals(median.values, s[0].getStat(16, new ShapeSection[]{s[0], s[1], null, s[2]}).values, 1e-6f);

        PoleShape[] poles = {new PoleShape(s[0]), new PoleShape(s[1]), new PoleShape(s[2])};
        // Averaging poles of radius 1, 2 and 3 gives a pole 4 wide and 2 high; the error outline
        // spans 6, the width of the largest pole.
        PoleShape mean = PoleShape.getShapeStat(14, poles);
        CellPolygon p = mean.getShapePolygon(0, 0);
        Rectangle2D.Float b = p.getFloatBounds();
        assertEquals(4, b.width, 0.05);
        assertEquals(2, b.height, 0.05);
        assertNotNull(p.getErrorPolygon());
        assertEquals(6, p.getErrorPolygon().getFloatBounds().width, 0.05);
        // a quarter of a pole of radius 1 lies on the arc
        DoublePolygon arc = cell(0.5f, 2f, 0.5f).getPolePolygon(0, 0, 1, fill(3, 1));
        for (int i = 0; i < arc.npoints; i++) {
            assertEquals(1, Math.hypot(arc.xpoints[i], arc.ypoints[i]), 1e-6);
        }
    }

    @Test
    public void orientationsOfAShapeAreFoundBack()
    {
        ContourShape c = cell(0.5f, 2f, 0.8f);
        for (int o = 0; o < 4; o++) {
            // Each of the four orientation items scores 0 against the cell; orientation 1 comes
            // back as 0, and 3 comes back as 2.
            Score s = c.getScore(0, c.getItem(o));
            assertEquals(o == 1 ? 0 : o == 3 ? 2 : o, s.orientation);
            assertEquals(0, s.score, 1e-4);
        }
        // Against a cell whose second pole is 0.5 instead of 0.8, the score rises above the 0 of
        // an exact match.
        assertTrue(c.getScore(0, c.getItem(2)).score < c.getScore(0, cell(0.5f, 2f, 0.5f)).score);
    }

    @Test
    public void bentAxisTurnsItsMiddleUpright()
    {
        double[] angularity = new double[8];
        // Angularity 0.15 on entries 1 to 6, with none at the two ends, bends an axis of length 8.
        Arrays.fill(angularity, 1, 7, 0.15);
        DoublePolygon axis = ContourShape.getAxisPolygon(8f, angularity);
        // The origin projects onto a segment whose two x values are equal, so the middle of the
        // bent axis stands upright, and the first point lies above the last.
        ProjectionPoint p = axis.getProjectionOrthogonal(new FloatPoint(0, 0));
        assertEquals(0, p.projection, 1e-5);
        assertEquals(axis.xpoints[p.index], axis.xpoints[p.index + 1], 1e-5);
        assertTrue(axis.ypoints[0] > axis.ypoints[axis.npoints - 1]);
    }
}
