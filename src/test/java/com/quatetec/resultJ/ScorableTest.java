/*
 * Scores Scorables against each other, turns one into the orientation with the best score, then
 * averages several into one item, for NumberArray and ImProfile. A null entry in the list to
 * average is passed over. Each test closes all ImageJ images afterwards through the shared
 * closeImages.
 */
package com.quatetec.resultJ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import org.junit.After;
import org.junit.Test;

/**
 * Scorables scored against each other, turned to the best orientation and averaged.
 */
public class ScorableTest
{
    @After
    public void closeImages()
    {
        ImPlusStackTest.closeImages();
    }

    @Test
    public void numberArraysScoredTurnedAndAveraged()
    {
        NumberArray a = new NumberArray(new float[]{1, 2, 4, 8});
        NumberArray b = new NumberArray(new float[]{8, 4, 2, 1});
        // b reversed is a, so orientation 1 matches it with a score of 0, and turning b by that
        // score gives a's values.
        Score s = a.getScore(1, b);
        assertEquals(1, s.orientation);
        assertEquals(0, s.score, 1e-9);
        NumberArray turned = (NumberArray) b.getItem(s);
        assertArrayEquals(a.getFloatValues(), turned.getFloatValues(), 0);

        NumberArray c = new NumberArray(new float[]{3, 4, 8});
        // Statistic 14 over a, turned (equal to a) and c resampled, the null passed over: index 2
        // holds 4, 4 and 16/3, a mean of 40/9.
        NumberArray mean = (NumberArray) a.getItem(14, new Scorable[]{a, turned, c, null});
        assertEquals(4, mean.getLength());
        // c is resampled to 4 values (3, 3.67, 5.33, 8) before the statistic
        assertEquals(40 / 9.0, mean.get(2).doubleValue(), 1e-5);
        // Index 0 holds 1, 1 and 3: mean 5/3, sample variance (4/9 + 4/9 + 16/9) / 2 = 4/3, and
        // the bounds are the mean minus and plus its square root.
        Deviation d = (Deviation) mean.get(0);
        assertEquals(5 / 3.0 - Math.sqrt(4 / 3.0), d.lowerValue(), 1e-5);
        assertEquals(5 / 3.0 + Math.sqrt(4 / 3.0), d.higherValue(), 1e-5);
        // Statistic 5 gives plain Float values rather than Deviation.
        NumberArray median = (NumberArray) a.getItem(5, new Scorable[]{a, turned, c});
        assertEquals(Float.class, median.get(0).getClass());
    }

    /** Profile of a straight cell whose image has a spot in the corner of its first pole and top side. */
    static ImProfile profile(int orientation)
    {
        FloatProcessor fp = new FloatProcessor(100, 40);
        // An 8 x 5 block of 100 at (25, 12) on a 100 x 40 image, near one pole and one side.
        fp.setRoi(25, 12, 8, 5);
        fp.setValue(100);
        fp.fill();
        fp.resetRoi();
        // The image is turned by the orientation before the profile is built with the range -2 to
        // 3 and the cell's shape.
        ImageProcessor ip = ImProcessor.getProcessor(orientation, fp);
        ImProfile p = new ImProfile(ip, new Range(-2, 3), ContourShapeTest.cell(0.5f, 2f, 0.5f));
        p.setScale(new Scale2D(20, 20));
        return p;
    }

    @Test
    public void profilesScoredTurnedAndAveraged()
    {
        ImProfile p1 = profile(0);
        ImProfile p2 = profile(3);
        Score s = p1.getScore(0, p2);
        // p2 was made with orientation 3, so that is its best match to p1; turning it flips the
        // range to start at -3 and brings the spot back to (28, 14).
        assertEquals(3, s.orientation);
        ImProfile turned = (ImProfile) p2.getItem(s);
        assertEquals(-3, turned.getRange().min, 0);
        assertEquals(100, turned.getProcessor().getf(28, 14), 0);

        // Mean of p1 and the turned p2, the null passed over: the spot stays above 90, its
        // point-mirrored place (72, 26) stays 0, and the shape length is 3.
        ImProfile mean = (ImProfile) p1.getItem(1, new Scorable[]{p1, turned, null});
        ImageProcessor ip = mean.getProcessor();
        assertEquals(100, ip.getWidth());
        assertTrue(ip.getf(28, 14) > 90);
        assertEquals(0, ip.getf(100 - 28, 40 - 14), 1e-3);
        assertEquals(3f, mean.getShape().getLength(), 1e-5);
    }
}
