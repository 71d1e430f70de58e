/*
 * Fills a cell contour with 100 on an empty float image, warps it onto a wider, shifted copy of
 * the contour and checks the mean inside and outside the target, once through the static
 * getWarpProcessor and once through an ImShapeChannel instance. A contour with too few landmarks,
 * or with all of them on one line, must give no image. Both source and target use the same 10 x 10
 * scale.
 */
package com.quatetec.resultJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ij.IJ;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Dimension;

import org.junit.After;
import org.junit.Test;

/**
 * Channel images warped from one contour onto another.
 */
public class ImShapeChannelTest
{
    /**
     * One scale for every image and contour here, so contour units map to pixels the same way on
     * source and output.
     */
    static final Scale2D SCALE = new Scale2D(10, 10);

    @After
    public void closeImages()
    {
        ImPlusStackTest.closeImages();
    }

    /** Mean value inside and outside the contour placed on the image. */
    static double[] inOut(ImageProcessor ip, DoublePolygon contour)
    {
        // The contour is placed on an image of the processor's own size with the shared scale, and
        // its ROI limits the first statistics.
        ip.setRoi(ImShapeChannel.getPolygon(contour, new Dimension(ip.getWidth(), ip.getHeight()), SCALE).getRoi());
        ImageStatistics in = ip.getStats();
        ip.resetRoi();
        ImageStatistics all = ip.getStats();
        // Outside mean is the total sum minus the inside sum, over the remaining pixels: 6000
        // pixels with 1000 of 100 inside give 100 inside and 0 outside.
        return new double[]{in.mean,
            (all.mean * all.pixelCount - in.mean * in.pixelCount) / (all.pixelCount - in.pixelCount)};
    }

    @Test
    public void channelsMovedAndScaledOntoTheTarget()
    {
        DoublePolygon cell = ContourShapeTest.cell(0.8f, 2f, 0.8f).getStraightenPolygon();
        FloatProcessor fp = new FloatProcessor(100, 60);
        fp.setValue(100);
        fp.fill(ImShapeChannel.getPolygon(cell, new Dimension(100, 60), SCALE).getRoi());
        DoublePolygon target = cell.duplicate();
        // The target is 1.5 times wider and 1.2 times higher, then shifted by 0.8 and 0.4.
        target.scale(1.5, 1.2);
        target.translate(0.8, 0.4);

        ImageProcessor out = ImShapeChannel.getWarpProcessor(fp, cell, target, new Dimension(140, 80), SCALE, SCALE);
        assertEquals(140, out.getWidth());
        double[] v = inOut(out, target);
        // The tolerances of 8 and 3 leave room for the blurred pixels along the warped edge.
        assertEquals(100, v[0], 8);
        assertEquals(0, v[1], 3);

        ImProcessor ip = new ImProcessor(fp);
        ip.setScale(SCALE);
        // A null channel stays null in the output; the source contour must be set before warping.
        ImShapeChannel channel = new ImShapeChannel(new ImProcessor[]{ip, null});
        channel.setPolygon(cell);
        ImageProcessor[] outs = channel.getWarpProcessors(target, new Dimension(140, 80));
        // Through the instance, a requested width of 140 is expected to come out as 139.
        assertEquals(139, outs[0].getWidth());
        assertNull(outs[1]);
        v = inOut(outs[0], target);
        assertEquals(100, v[0], 8);
        assertEquals(0, v[1], 3);
    }

    @Test
    public void noImageWithoutThreeLandmarksOffALine()
    {
        FloatProcessor fp = new FloatProcessor(50, 50);
        DoublePolygon line = new DoublePolygon(6);
        line.addPoint(0, 0);
        line.addPoint(1, 1);
        // Each failing call reports an ImageJ error; redirecting sends it away from a dialog so
        // the test does not block, and it is set again before the second call.
        IJ.redirectErrorMessages();
        assertNull(ImShapeChannel.getWarpProcessor(fp, line, line, new Dimension(50, 50), SCALE, SCALE));
        // Three points on one straight line still give null.
        line.addPoint(2, 2);
        IJ.redirectErrorMessages();
        assertNull(ImShapeChannel.getWarpProcessor(fp, line, line, new Dimension(50, 50), SCALE, SCALE));
    }
}
