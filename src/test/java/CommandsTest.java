/*
 * Runs the standalone ImageJ commands ChannelAligner_, KymoGraph_, T_Ready and debugPeakFit the
 * way a macro would, by putting option strings on the calling thread. Small synthetic hyperstacks
 * carry one bright pixel whose x position shows where a shift went. spotStack builds these stacks,
 * spotX reads them, and run feeds the options. The preview/cancel case runs the plugin on its own
 * thread and drives its dialog from the outside. Each case ends by closing every image, so no
 * window carries over to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.ImPlusStackTest;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.Line;
import ij.plugin.Duplicator;
import ij.process.ImageProcessor;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Test;

/**
 * The standalone commands, each run as a macro runs it: the plugin class with its dialog answered
 * from the options.
 */
public class CommandsTest
{
    @After
    public void closeImages()
    {
        // Closes every open image after each case, so later cases never find leftover windows as
        // the current image.
        ImPlusStackTest.closeImages();
    }

    static void run(ImagePlus imp, String className, String options)
    {
        // ImageJ's Macro.getOptions only hands options to threads whose name starts with Run$_.
        // The thread is therefore renamed, and the finally block restores both the name and the
        // options even when the plugin throws.
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        thread.setName("Run$_test");
        Macro.setOptions(thread, options);
        try {
            IJ.runPlugIn(imp, className, "");
        } finally {
            Macro.setOptions(thread, null);
            thread.setName(name);
        }
    }

    /** 2 channels, 2 slices, 2 frames of 20x20, each plane with one pixel of 100 at (5, 5). */
    static ImagePlus spotStack()
    {
        // 2 channels x 2 slices x 2 frames gives 8 planes of 8-bit, each loop index being one
        // stack plane.
        ImagePlus imp = IJ.createHyperStack("spots", 20, 20, 2, 2, 2, 8);
        for (int i = 1; i <= imp.getStackSize(); i++) {
            imp.getStack().getProcessor(i).set(5, 5, 100);
        }
        return imp;
    }

    static int spotX(ImagePlus imp, int c, int z, int t)
    {
        // Scans row 5 from the left for the first pixel equal to 100. The shifts are horizontal,
        // so the spot stays on that row. It returns -1 when the spot has left the image.
        ImageProcessor ip = imp.getStack().getProcessor(imp.getStackIndex(c, z, t));
        for (int x = 0; x < ip.getWidth(); x++) {
            if (ip.get(x, 5) == 100) {
                return x;
            }
        }
        return -1;
    }

    @Test
    public void channelAlignerShiftsTheCheckedChannelInEveryPlane()
    {
        ImagePlus imp = spotStack();
        // x=3 moves the spot of channel 2 from 5 to 8 in all four slice/frame planes, while
        // channel 1 stays at 5.
        run(imp, "ChannelAligner_", "ch._0 x=3 y=0 method=None positions=both");
        for (int z = 1; z <= 2; z++) {
            for (int t = 1; t <= 2; t++) {
                assertEquals(5, spotX(imp, 1, z, t));
                assertEquals(8, spotX(imp, 2, z, t));
            }
        }
    }

    @Test
    public void channelAlignerShiftsEverySliceOfAZStackAfterAFramesRun()
    {
        // This first run uses positions=frames, which the dialog remembers for later runs.
        run(spotStack(), "ChannelAligner_", "ch._0 x=3 y=0 method=None positions=frames");
        // no Positions choice on a stack without frames: the remembered frames must not apply
        ImagePlus imp = new Duplicator().run(spotStack(), 1, 2, 1, 2, 1, 1);
        // The duplicate keeps channels 1-2 and slices 1-2 but only frame 1. Both slices must still
        // move, to x 8.
        run(imp, "ChannelAligner_", "ch._0 x=3 y=0 method=None");
        assertEquals(8, spotX(imp, 2, 1, 1));
        assertEquals(8, spotX(imp, 2, 2, 1));
    }

    @Test
    public void channelAlignerPositionsWalkSlicesOrFrames()
    {
        ImagePlus imp = spotStack();
        // With the last argument 1, only the slices of the current frame move: channel 1 of slice
        // 2, frame 1 goes to 7, while frame 2 stays at 5.
        ChannelAligner_.translate(imp, 2, 0, new boolean[]{true, false}, ImageProcessor.NONE, 1);
        assertEquals(7, spotX(imp, 1, 2, 1));
        assertEquals(5, spotX(imp, 1, 1, 2));
        // With 2, the frames of the current slice move instead: frame 2 goes to 7 while slice 2 of
        // frame 1 keeps 5.
        ChannelAligner_.translate(imp, 2, 0, new boolean[]{false, true}, ImageProcessor.NONE, 2);
        assertEquals(7, spotX(imp, 2, 1, 2));
        assertEquals(5, spotX(imp, 2, 2, 1));
    }

    @Test
    public void channelAlignerAppliesToAllOpenImages()
    {
        ImagePlus first = spotStack();
        ImagePlus second = spotStack();
        first.show();
        second.show();
        // The apply option repeats the shift on every shown image. Channel 1 goes from 5 to 3 in
        // both images, and channel 2 of the second stays at 5.
        run(first, "ChannelAligner_", "ch. x=-2 y=0 method=None positions=both apply");
        assertEquals(3, spotX(first, 1, 2, 2));
        assertEquals(3, spotX(second, 1, 2, 2));
        assertEquals(5, spotX(second, 2, 2, 2));
    }

    @Test
    public void channelAlignerCancelPutsBackThePreviewedPlane() throws Exception
    {
        ImagePlus imp = spotStack();
        imp.show();
        // The dialog blocks its thread, so the plugin runs on another one. This thread polls up to
        // 500 x 10 ms for the dialog to become visible.
        Thread aligner = new Thread(() -> IJ.runPlugIn(imp, "ChannelAligner_", ""));
        aligner.start();
        GenericDialog gd = null;
        for (int i = 0; i < 500 && gd == null; i++) {
            Thread.sleep(10);
            for (Window window : Window.getWindows()) {
                if (window instanceof GenericDialog && window.isVisible()) {
                    gd = (GenericDialog) window;
                }
            }
        }
        ((TextField) gd.getNumericFields().get(0)).setText("3");
        ((TextField) gd.getNumericFields().get(1)).setText("0");
        ((Choice) gd.getChoices().get(0)).select("None");
        Checkbox preview = gd.getPreviewCheckbox();
        preview.setState(true);
        // Checkbox.setState fires no ItemEvent, so the dialog's listener is called directly to
        // start the preview.
        gd.itemStateChanged(new ItemEvent(preview, ItemEvent.ITEM_STATE_CHANGED, preview, ItemEvent.SELECTED));
        // The preview is drawn asynchronously, so the loop waits until channel 1 of the shown
        // plane reaches 8.
        for (int i = 0; i < 500 && spotX(imp, 1, 1, 1) != 8; i++) {
            Thread.sleep(10);
        }
        assertEquals(8, spotX(imp, 1, 1, 1));
        gd.actionPerformed(new ActionEvent(gd.getButtons()[1], ActionEvent.ACTION_PERFORMED, "Cancel"));
        // Joining waits for the plugin to finish its cancel, so the check sees the plane as put
        // back at x 5.
        aligner.join();
        assertEquals(5, spotX(imp, 1, 1, 1));
    }

    @Test
    public void channelAlignerRefusesAnInvalidOffset()
    {
        ChannelAligner_ aligner = new ChannelAligner_();
        // setup is called directly, without any dialog. The anonymous dialog reports an OKed
        // dialog with a bad number, so dialogItemChanged must refuse it.
        aligner.setup("", spotStack());
        GenericDialog invalid = new GenericDialog("Channel Aligner") {
            public boolean invalidNumber()
            {
                return true;
            }

            public boolean wasOKed()
            {
                return true;
            }
        };
        // Makes the next IJ error readable through getErrorMessage instead of opening a blocking
        // message box.
        IJ.redirectErrorMessages();
        assertFalse(aligner.dialogItemChanged(invalid, null));
        assertEquals("Offset is invalid.", IJ.getErrorMessage());
    }

    @Test
    public void kymographHasOneRowPerPlaneForEachChannel()
    {
        // 30x10, 2 channels, 4 frames. The channel 1 spot moves 2 pixels per frame (x 7, 9, 11,
        // 13) on row 5, while channel 2 stays at x 20.
        ImagePlus imp = IJ.createHyperStack("moving", 30, 10, 2, 1, 4, 8);
        for (int t = 1; t <= 4; t++) {
            imp.getStack().getProcessor(imp.getStackIndex(1, 1, t)).set(5 + 2 * t, 5, 200);
            imp.getStack().getProcessor(imp.getStackIndex(2, 1, t)).set(20, 5, 50);
        }
        imp.setRoi(new Line(0, 5, 29, 5));
        // scaling 1.34 gives round((4 - 1) * 1.34) = 4 rows, one per frame; landscape is off
        run(imp, "KymoGraph_", "line=1 mode=Mean scaling=1.34");
        ImagePlus kymo = WindowManager.getCurrentImage();
        assertEquals(2, kymo.getNChannels());
        assertEquals(4, kymo.getHeight());
        for (int t = 1; t <= 4; t++) {
            kymo.setPosition(1, 1, 1);
            // Row t - 1 holds frame t. For example, frame 3 puts 200 at x 11 on row 2.
            assertEquals(200, kymo.getProcessor().getPixelValue(5 + 2 * t, t - 1), 1e-3);
            kymo.setPosition(2, 1, 1);
            assertEquals(50, kymo.getProcessor().getPixelValue(20, t - 1), 1e-3);
        }
    }

    @Test
    public void kymographNeedsASelection()
    {
        IJ.redirectErrorMessages();
        // A 3-slice image with no selection at all.
        run(IJ.createImage("empty", "8-bit black", 10, 10, 3), "KymoGraph_", "line=1 mode=Mean");
        assertEquals("Selection required", IJ.getErrorMessage());
    }

    @Test
    public void kymographWithRoiManagerReducesWidthsAndCropsToTheSmallest()
    {
        // A vertical bar at x 10 over rows 4-6 with values 30, 60 and 90 on each of the 3 slices.
        ImagePlus imp = IJ.createImage("bands", "32-bit black", 30, 10, 3);
        for (int i = 1; i <= 3; i++) {
            ImageProcessor ip = imp.getStack().getProcessor(i);
            ip.setf(10, 4, 30);
            ip.setf(10, 5, 60);
            ip.setf(10, 6, 90);
        }
        // A width of 3 around row 5 takes in rows 4-6, and Geometry.MAX keeps their largest value,
        // 90.
        double[] profile = KymoGraph_.getProfile(imp.getProcessor(), new Line(0, 5, 29, 5), 3, Geometry.MAX);
        assertEquals(90, profile[10], 1e-3);
        // The lines give profiles of 30 points (x 0-29) and 21 points (x 5-25). The two-slice
        // kymograph is cut to the shorter one, 21.
        ImagePlus kymo = KymoGraph_.getKymograph(imp, new ij.gui.Roi[]{new Line(0, 5, 29, 5), new Line(5, 5, 25, 5)},
            1, 1, false, false, 0, false, 1);
        assertEquals(2, kymo.getStackSize());
        assertEquals(21, kymo.getWidth());
    }

    @Test
    public void tReadyCropsToTheNonZeroBox()
    {
        // Slice i is filled at x 3+i over 10 columns and rows 2-12. The box both slices share is x
        // 5-13, 9 wide and 11 high, which is the size of the temp image.
        ImagePlus imp = IJ.createImage("frame", "8-bit black", 20, 16, 2);
        for (int i = 1; i <= 2; i++) {
            ImageProcessor ip = imp.getStack().getProcessor(i);
            ip.setRoi(3 + i, 2, 10, 11);
            ip.setValue(9);
            ip.fill();
        }
        run(imp, "T_Ready", "");
        ImagePlus temp = WindowManager.getImage("temp");
        assertEquals(9, temp.getWidth());
        assertEquals(11, temp.getHeight());
        assertEquals(2, temp.getStackSize());
    }

    @Test
    public void debugPeakFitRunsWithoutError()
    {
        IJ.redirectErrorMessages();
        // The command is built and run directly. A null message after the redirect means no IJ
        // error was raised.
        new debugPeakFit().run("");
        assertNull(IJ.getErrorMessage());
    }
}
