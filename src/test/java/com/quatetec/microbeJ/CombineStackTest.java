/*
 * Runs the CombineStack frame twice on a 2-channel, 4-frame stack. The first run produces an RGB
 * montage, the second a raw kymograph, and both are checked by pixel. All settings are seeded
 * through the MicrobeJ.combineStack Prefs keys. storePrefs and setPrefs carry them between runs,
 * and the stepped index shows up in the output names. Batch mode, the temporary current image and
 * the open images are reset in finally, because they are global ImageJ state.
 */
package com.quatetec.microbeJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quatetec.resultJ.ImPlusStackTest;

import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.WindowManager;
import ij.macro.Interpreter;
import ij.process.ImageProcessor;

import org.junit.Test;

/**
 * Combine Stack run through its frame, the settings coming from its Prefs keys as in ImageJ.
 */
public class CombineStackTest
{
    /**
     * 2 channels, 4 frames of 6x4, 8-bit: channel 1 is 40 x frame all over, channel 2 holds a
     * spot of 200 at (frame, 1).
     */
    static ImagePlus timeStack()
    {
        // 6x4 pixels, 2 channels, 1 slice, 4 frames, 8-bit.
        ImagePlus imp = IJ.createHyperStack("cells.tif", 6, 4, 2, 1, 4, 8);
        for (int t = 1; t <= 4; t++) {
            // Fills the whole channel 1 plane with 40 times the frame number, e.g. 120 in frame 3.
            imp.getStack().getProcessor(imp.getStackIndex(1, 1, t)).set(40 * t);
            imp.getStack().getProcessor(imp.getStackIndex(2, 1, t)).set(t, 1, 200);
        }
        return imp;
    }

    @Test
    public void timelapseMontageThenRawKymograph()
    {
        // Batch mode keeps the results off screen while WindowManager can still find them by
        // title.
        Interpreter.batchMode = true;
        String[][] settings = {{"mode", "1"}, {"montage", "1"}, {"output", "0"}, {"combine", "1"},
            {"composite", "0"}, {"bleachCorrection", "0"}, {"projection", "0"}, {"scaling", "0"},
            {"range", "1-max"}, {"increment", "1"}, {"cropWidth", "max"}, {"cropHeight", "max"},
            {"index", "1"}};
        for (String[] setting : settings) {
            Prefs.set("MicrobeJ.combineStack." + setting[0], setting[1]);
        }
        ImagePlus imp = timeStack();
        // Makes the stack the current image without showing it, since combine works on the current
        // image.
        WindowManager.setTempCurrentImage(imp);
        CombineStack frame = new CombineStack();
        try {
            frame.combine();
            // auto montage of 4 frames: a 2x2 grid, red (channel 1) and green (channel 2) added
            ImagePlus montage = WindowManager.getImage("cells_m1.tif");
            assertNotNull(montage);
            assertEquals(ImagePlus.COLOR_RGB, montage.getType());
            // Four 6x4 frames in a 2x2 grid make 12x8.
            assertEquals(12, montage.getWidth());
            assertEquals(8, montage.getHeight());
            ImageProcessor rgb = montage.getProcessor();
            // Bits 16-23 hold red. Pixel (0, 4) is the top-left of frame 3, so red is 40 x 3 =
            // 120.
            assertEquals(120, rgb.getPixel(0, 4) >> 16 & 0xff);
            // Pixel (10, 5) is local (4, 1) of frame 4, where the channel 2 spot gives green 200.
            // Pixel (9, 5) is local (3, 1), which has no spot.
            assertEquals(200, rgb.getPixel(10, 5) >> 8 & 0xff);
            assertEquals(0, rgb.getPixel(9, 5) >> 8 & 0xff);

            // the index stepped; the stored settings come back with the kymograph and raw output
            frame.storePrefs();
            // The index went from 1 to 2, hence _m1 here and _k2 below.
            assertEquals("2", Prefs.get("MicrobeJ.combineStack.index", ""));
            Prefs.set("MicrobeJ.combineStack.mode", 2);
            Prefs.set("MicrobeJ.combineStack.output", 1);
            frame.setPrefs();
            WindowManager.setTempCurrentImage(imp);
            frame.combine();
            // one max row per frame and channel, channel 2 under channel 1 (combine vertical)
            ImagePlus kymograph = WindowManager.getImage("cells_k2.tif");
            assertNotNull(kymograph);
            assertEquals(6, kymograph.getWidth());
            // 4 frames x 2 channels gives 8 rows of width 6.
            assertEquals(8, kymograph.getHeight());
            ImageProcessor ip = kymograph.getProcessor();
            // Row 3 is channel 1 at frame 4, so 40 x 4 = 160. Row 6 is channel 2 at frame 3, whose
            // spot at x 3 gives 200, while x 2 stays 0.
            assertEquals(160, ip.getPixelValue(0, 3), 0);
            assertEquals(200, ip.getPixelValue(3, 6), 0);
            assertEquals(0, ip.getPixelValue(2, 6), 0);
        } finally {
            frame.dispose();
            ImPlusStackTest.closeImages();
            WindowManager.setTempCurrentImage(null);
            Interpreter.batchMode = false;
        }
    }
}
