/*
 * Builds a small 2-channel, 5-frame hyperstack whose planes are filled with 10 x frame + channel,
 * so every expected pixel value names the plane it came from. With it the tests check positions
 * and Range parsing, channel stacks cut by frame range, step, crop and bleach correction, montage
 * and kymograph layouts, composites from a display grid and the joined outputs. closeImages is
 * shared with other test classes to close all ImageJ images after a test.
 */
package com.quatetec.resultJ;

import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import java.awt.Rectangle;

import org.junit.Test;

/**
 * The stack rules of Combine Stack: positions and ranges, channel stacks, montage, kymograph,
 * composites and the joined output.
 */
public class ImPlusStackTest
{
    /** Closes every open image, its changes dropped. */
    public static void closeImages()
    {
        for (ImagePlus image : ImPlus.getOpenedImagePlus()) {
            // The changes flag is cleared first so that no image is closed as modified.
            image.changes = false;
            image.close();
        }
    }

    /** 2 channels, 5 frames of 4x3, 8-bit; every pixel of a plane is 10 x frame + channel. */
    static ImagePlus stack()
    {
        // Width 4, height 3, 2 channels, 1 slice, 5 frames, 8-bit.
        ImagePlus imp = IJ.createHyperStack("s", 4, 3, 2, 1, 5, 8);
        for (int i = 1; i <= 10; i++) {
            // The position comes back as {channel, slice, frame}, so stack index 4 is channel 2 of
            // frame 2 and is set to 22.
            int[] p = imp.convertIndexToPosition(i);
            imp.getStack().getProcessor(i).set(10 * p[2] + p[0]);
        }
        return imp;
    }

    @Test
    public void positionsAndRanges()
    {
        ImagePlus imp = stack();
        // For a hyperstack the frame is read, so position (2, 1, 4) gives 4; for a plain stack it
        // is the slice.
        imp.setPosition(2, 1, 4);
        assertEquals(4, ImPlus.getPosition(imp));
        ImagePlus slices = IJ.createImage("z", "8-bit", 4, 3, 6);
        slices.setSlice(3);
        assertEquals(3, ImPlus.getPosition(slices));
        Range range = new Range("3-7");
        assertEquals(3, range.min, 0);
        assertEquals(7, range.max, 0);
        // "max" stands for positive infinity on either end, and a single number sets the minimum.
        assertEquals(Double.POSITIVE_INFINITY, new Range("1-max").max, 0);
        range = new Range("max");
        assertEquals(Double.POSITIVE_INFINITY, range.min, 0);
        assertEquals(Double.POSITIVE_INFINITY, range.max, 0);
        assertEquals(5, new Range("5").min, 0);
    }

    @Test
    public void channelStacks()
    {
        ImagePlus imp = stack();
        imp.setPosition(1, 1, 3);
        // frames 2 and 4, width 3 of 4 ("max" height), channel 2 keeps its LUT
        ImagePlus[] images = ImPlus.getCStack(imp, new Range("2-max"), 2, new Rectangle(0, 0, 3, 0), 0);
        assertEquals(2, images.length);
        assertEquals(2, images[1].getStackSize());
        assertEquals(3, images[1].getWidth());
        assertEquals(3, images[1].getHeight());
        assertEquals(42, images[1].getStack().getProcessor(2).get(0, 0));
        assertEquals(imp.getLuts()[1].getRGB(255), images[1].getProcessor().getLut().getRGB(255));
        // no range: the current frame; "max" alone: the last one; a crop larger than the image
        assertEquals(31, ImPlus.getCStack(imp, null, 1, new Rectangle(0, 0, 9, 9), 0)[0].getProcessor().get(3, 2));
        assertEquals(51, ImPlus.getCStack(imp, new Range("max"), 1, new Rectangle(), 0)[0].getProcessor().get(0, 0));
        // ratio bleach correction brings every plane to the first plane's mean
        ImageStack corrected = ImPlus.getCStack(imp, new Range("1-3"), 1, new Rectangle(), 1)[0].getStack();
        assertEquals(3, corrected.getSize());
        assertEquals(11, corrected.getProcessor(3).get(1, 1));
    }

    @Test
    public void montageAndKymograph()
    {
        // Three 4 x 3 planes of 11, 21 and 31, with one pixel of 99 set at (1, 2) of plane 2.
        ImageStack stack = ImPlus.getCStack(stack(), new Range("1-3"), 1, new Rectangle(), 0)[0].getStack();
        stack.getProcessor(2).set(1, 2, 99);
        // Layout 1 gives a 2 x 2 grid, 8 x 6: (0, 3) falls in plane 3 in the second row, so 31,
        // and (5, 2) is (1, 2) of plane 2, the 99. Layout 2 puts the three planes in one column, 9
        // high, and layout 3 in one row, 12 wide.
        ImageProcessor auto = ImPlus.getStackMontage(stack, 1);
        assertEquals(8, auto.getWidth());
        assertEquals(6, auto.getHeight());
        assertEquals(31, auto.get(0, 3));
        assertEquals(99, auto.get(5, 2));
        assertEquals(9, ImPlus.getStackMontage(stack, 2).getHeight());
        assertEquals(12, ImPlus.getStackMontage(stack, 3).getWidth());
        // one row per plane of column maxima, or one column per plane of row means
        ImageProcessor max = ImPlus.getStackKymograph(stack, Geometry.MAX, true);
        assertEquals(4, max.getWidth());
        assertEquals(3, max.getHeight());
        assertEquals(99, max.getPixelValue(1, 1), 0);
        assertEquals(21, max.getPixelValue(0, 1), 0);
        // One column per plane: (1, 2) is the mean of row 2 of plane 2, three 21s and the 99 over
        // 4 pixels.
        ImageProcessor mean = ImPlus.getStackKymograph(stack, Geometry.MEAN, false);
        assertEquals(3, mean.getWidth());
        assertEquals(3, mean.getHeight());
        assertEquals((21 * 3 + 99) / 4.0, mean.getPixelValue(1, 2), 1e-4);
    }

    @Test
    public void compositesAndOutput()
    {
        // Two channel images, each holding frames 1 and 2.
        ImagePlus[] images = ImPlus.getCStack(stack(), new Range("1-2"), 1, new Rectangle(), 0);
        images[0].setDisplayRange(0, 100);
        // Red is channel 1 with display range 0 to 100, so frame 2's 21 is scaled by 256 / 101 to
        // 53; green is channel 2's 22 unscaled.
        int red = ImPlus.getComposite(images, null)[0].getStack().getProcessor(2).getPixel(0, 0);
        assertEquals((int) (21 * 256.0 / 101), red >> 16 & 0xff);
        assertEquals(22, red >> 8 & 0xff);
        // manual grid: display 1 shows channel 2, display 2 none, display 3 both
        boolean[][] grid = new boolean[7][5];
        grid[0][1] = true;
        grid[2][0] = true;
        grid[2][1] = true;
        ImagePlus[] composites = ImPlus.getComposite(images, grid);
        assertEquals(2, composites.length);
        // composites[0] is display 1, which shows only channel 2: green 12 for frame 1 and red 0.
        assertEquals(12, composites[0].getProcessor().getPixel(0, 0) >> 8 & 0xff);
        assertEquals(0, composites[0].getProcessor().getPixel(0, 0) >> 16 & 0xff);
        // Mode 2 places the two 4-wide composites side by side: width 8, with x = 4 the first
        // column of the second one.
        ImagePlus side = ImPlus.combine("side", composites, 2);
        assertEquals(8, side.getWidth());
        assertEquals(2, side.getStackSize());
        assertEquals(composites[1].getProcessor().getPixel(0, 0), side.getProcessor().getPixel(4, 0));
        // Mode 0 joins the images as the channels of one image.
        ImagePlus channels = ImPlus.combine("raw", images, 0);
        assertEquals(2, channels.getNChannels());
        // Factors 2 and 1 double the width to 8, keep the height of 3 and keep both planes.
        ImagePlus resized = ImPlus.resize(images[0], 2, 1, ImageProcessor.BICUBIC);
        assertEquals(8, resized.getWidth());
        assertEquals(3, resized.getHeight());
        assertEquals(2, resized.getStackSize());
    }
}
