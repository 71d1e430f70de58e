/*
 * Runs debugWrap on an open 8-bit image with a filled oval cell, then checks the windows it
 * leaves. One image carries an overlay with the contour and a wider dilated contour. The image
 * titled Registered Target Image shows the cell narrowed. The test needs a display and closes
 * every image after each run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.ImPlusStackTest;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.OvalRoi;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * debugWrap on an open 8-bit image of a cell.
 */
public class debugWrapTest
{
    @After
    public void closeImages()
    {
        // Clears the temporary current image so that the next test does not pick up this one.
        WindowManager.setTempCurrentImage(null);
        ImPlusStackTest.closeImages();
    }

    @Test
    public void showsBothContoursAndTheRegisteredImage()
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ImagePlus cell = IJ.createImage("cell", "8-bit black", 256, 256, 1);
        cell.getProcessor().setValue(200);
        // The oval is centred at 128, 128, with a half-width of 28 and a half-height of 98.
        cell.getProcessor().fill(new OvalRoi(100, 30, 56, 196));
        cell.show();
        WindowManager.setTempCurrentImage(cell);
        new debugWrap().run("");

        ImagePlus contours = null;
        for (ImagePlus image : ImPlus.getOpenedImagePlus()) {
            if (image != cell && image.getOverlay() != null) {
                contours = image;
            }
        }
        assertNotNull(contours);
        assertEquals(2, contours.getOverlay().size());
        // the dilated contour lies outside the contour
        assertTrue(contours.getOverlay().get(1).getBounds().width > contours.getOverlay().get(0).getBounds().width + 20);

        ImagePlus result = WindowManager.getImage("Registered Target Image");
        assertNotNull(result);
        assertEquals(256, result.getWidth());
        // the landmarks pull the image from the dilated contour in to the contour: the cell shrinks
        assertEquals(200, result.getProcessor().getf(128, 128), 1);
        // x = 102 is 26 from the centre, inside the original half-width of 28, so a 0 there shows
        // that the cell narrowed.
        assertEquals(0, result.getProcessor().getf(128 - 26, 128), 1);
    }
}
