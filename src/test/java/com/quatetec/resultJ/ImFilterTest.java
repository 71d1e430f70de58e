/*
 * Runs every ImFilter type on a flat image with one bright pixel and checks each output by the
 * values it leaves on the spot and on the flat part. The source must stay untouched, while type 0
 * and an inactive filter must hand back the source itself. ImFiltered is then checked as a cache:
 * one filtered processor per ImFilter instance, and a threshold and background signal that are
 * computed on the first call and returned unchanged afterwards.
 */
package com.quatetec.resultJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatetec.resultJ.value.Signal;

import ij.process.AutoThresholder;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import org.junit.Test;

public class ImFilterTest
{
    /**
     * 21 x 21 pixels of 10 with a spot of 110 in the middle.
     */
    private static FloatProcessor spot()
    {
        // The image is flat at 10 except the centre pixel (10, 10), which is 100 higher.
        FloatProcessor fp = new FloatProcessor(21, 21);
        fp.add(10);
        fp.setf(10, 10, 110);
        return fp;
    }

    @Test
    public void eachTypeGivesItsFilteredCopyAndLeavesTheSource()
    {
        FloatProcessor source = spot();
        float[] before = ((float[]) source.getPixels()).clone();
        ImageProcessor[] out = new ImageProcessor[ImFilter.FILTER_NAME.length];
        // Type 0 is skipped here since it returns the source; every other type runs with parameter
        // 2 on the same source.
        for (int type = 1; type < out.length; type++) {
            out[type] = new ImFilter(type, 2).get(source, false);
            assertNotSame(source, out[type]);
        }
        // At the centre, 10 means the spot was removed (types 1 and 3), 10 + 100 / 21 is its
        // excess of 100 spread over 21 pixels, and type 4 carries the 110 onto the neighbour (11,
        // 11).
        assertEquals(10, out[1].getf(10, 10), 1e-3);
        assertEquals(10 + 100 / 21.0, out[2].getf(10, 10), 1e-3);
        assertEquals(10, out[3].getf(10, 10), 1e-3);
        assertEquals(110, out[4].getf(11, 11), 1e-3);
        // Type 5 sends the flat corner to 0 and keeps the spot above 100; type 6 lowers the centre
        // below 60 while lifting its neighbour above the flat 10; type 7 pushes the centre above
        // 110.
        assertEquals(0, out[5].getf(0, 0), 1e-3);
        assertTrue(out[5].getf(10, 10) > 100);
        assertTrue(out[6].getf(10, 10) < 60 && out[6].getf(11, 10) > 10.5);
        assertTrue(out[7].getf(10, 10) > 110);
        // Background removed: the flat part goes to 0 and the spot stays.
        for (int type : new int[]{8, 9, 11}) {
            assertEquals(ImFilter.FILTER_NAME[type], 0, out[type].getf(2, 2), 0.5);
            assertTrue(ImFilter.FILTER_NAME[type], out[type].getf(10, 10) > 1);
        }
        // LoG: 16-bit, strongest on the spot.
        assertTrue(out[10] instanceof ShortProcessor);
        assertEquals(out[10].getStats().max, out[10].getf(10, 10), 0);
        // Compared with the copy taken before any filter ran, so no type may write into the source
        // pixels.
        assertTrue(java.util.Arrays.equals(before, (float[]) source.getPixels()));

        // Type 0 and an inactive filter give the source itself.
        assertSame(source, new ImFilter(0, 2).get(source, false));
        ImFilter inactive = new ImFilter(1, 2);
        inactive.setActive(false);
        assertSame(source, inactive.get(source, false));
        // A Property with FILTER_TYPE 4 gives an operating filter, until FILTER is set to false.
        Property p = new Property();
        p.set("FILTER_TYPE", 4);
        assertTrue(new ImFilter(p).isOperating());
        p.set("FILTER", false);
        assertTrue(!new ImFilter(p).isOperating());
    }

    @Test
    public void filteredImageComputesEachOnce()
    {
        // A 20 x 20 black image with a 10 x 10 square of 200 starting at (5, 5).
        ByteProcessor ip = new ByteProcessor(20, 20);
        ip.setRoi(5, 5, 10, 10);
        ip.setValue(200);
        ip.fill();
        ip.resetRoi();
        ImFiltered filtered = new ImFiltered(ip);
        ImFilter median = new ImFilter(1, 1);
        // The first call computes; the same ImFilter instance then gets the very same processor
        // back even with the flag true, while a new ImFilter of the same type and parameter gets a
        // new one, so the cache follows the instance.
        ImageProcessor first = filtered.getFilteredProcessor(median, false);
        assertNotSame(ip, first);
        assertSame(first, filtered.getFilteredProcessor(median, true));
        assertNotSame(first, filtered.getFilteredProcessor(new ImFilter(1, 1), false));
        assertSame(ip, filtered.getFilteredProcessor(new ImFilter(0, 1), false));

        // Otsu's level has to fall between the two pixel values of the image, 0 and 200.
        int level = filtered.getThreshold(AutoThresholder.Method.Otsu);
        assertTrue(level > 0 && level <= 200);
        ByteProcessor mask = new ByteProcessor(20, 20);
        mask.setRoi(5, 5, 10, 10);
        mask.setValue(255);
        mask.fill();
        // The mask covers exactly the square, so the signal inside has a mean of 200.
        Signal inside = filtered.getBackgroundSignal(mask);
        assertEquals(200, inside.mean, 0);
        // Cached: a change of the image or another mask give the first results.
        ip.set(0, 0, 255);
        assertEquals(level, filtered.getThreshold(AutoThresholder.Method.Otsu));
        assertSame(inside, filtered.getBackgroundSignal(null));
        // The direct ImStatistics call does not use the cache and is expected near 0, not the
        // cached 200.
        assertEquals(0, ImStatistics.getStatistics(ip, mask, false).mean, 1);
    }
}
