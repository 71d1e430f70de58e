/*
 * Runs the MeasureStack command the way a macro would, on a 2-channel, 6-frame float stack whose
 * channel 2 decays along a known exponential in two side-by-side boxes. The rows and per-row time
 * tables of the Results window are then read back and compared with that formula. intensity is the
 * shared ground truth: timeStack writes it into the pixels, and the assertions recompute it. table
 * and cell dig the values out of the Swing window. The cleanup closes the Results window, the ROI
 * Manager and every image, so each case finds only its own window.
 */
import static org.junit.Assert.assertEquals;

import com.quatetec.microbeJ.EditExperimentTreeFrameTest;
import com.quatetec.resultJ.ImPlusStackTest;

import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.gui.Roi;
import ij.plugin.Duplicator;
import ij.plugin.frame.RoiManager;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Measure Stack run as a macro runs it, read back from its results window.
 */
public class MeasureStackTest
{
    @After
    public void close()
    {
        // Only Swing frames titled Results are closed. They must go before the next case, or table
        // could find an old one.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && "Results".equals(frame.getTitle())) {
                frame.dispose();
            }
        }
        if (RoiManager.getInstance() != null) {
            RoiManager.getInstance().close();
        }
        ImPlusStackTest.closeImages();
    }

    /** The made intensity of channel 2 at time t in the box of x0: a decay to an offset. */
    static double intensity(int x0, double t)
    {
        // Example: at t = 45, box 0 gives 100e^-1.125 + 20 ≈ 52.5 and box 10 gives 50e^-0.5625 +
        // 10 ≈ 38.5. Box 0 is always the brighter of the two.
        return (x0 == 0) ? 100 * Math.exp(-t / 40) + 20 : 50 * Math.exp(-t / 80) + 10;
    }

    /** 2 channels, 6 frames of 20x10: channel 2 has two boxes, x 0-9 and x 10-19. */
    static ImagePlus timeStack()
    {
        ImagePlus imp = IJ.createHyperStack("time", 20, 10, 2, 1, 6, 32);
        for (int t = 1; t <= 6; t++) {
            for (int x = 0; x < 20; x++) {
                for (int y = 0; y < 10; y++) {
                    imp.getStack().getProcessor(imp.getStackIndex(1, 1, t)).setf(x, y, 7);
                    // Frame t holds the value for time 15t, matching the time=15 option, so the
                    // measured times line up with the written ones.
                    imp.getStack().getProcessor(imp.getStackIndex(2, 1, t)).setf(x, y, (float) intensity(x < 10 ? 0 : 10, 15 * t));
                }
            }
        }
        return imp;
    }

    /** The table of the results window's rows, or with child, that of the selected row's child rows. */
    static JTable table(boolean child)
    {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && frame.isVisible() && "Results".equals(frame.getTitle())) {
                // The child table sits inside the window's tabbed pane. Searching from that pane
                // skips the main table, which comes first in the frame.
                Container tables = child ? EditExperimentTreeFrameTest.find(frame, JTabbedPane.class) : frame;
                return EditExperimentTreeFrameTest.find(tables, JTable.class);
            }
        }
        return null;
    }

    static Object cell(JTable table, int row, String column)
    {
        return table.getValueAt(row, table.getColumnModel().getColumnIndex(column));
    }

    @Test
    public void listsEachRoiManagerRoiWithItsFittedTimeTable()
    {
        ImagePlus imp = timeStack();
        imp.show();
        RoiManager manager = new RoiManager();
        Roi left = new Roi(1, 1, 7, 7);
        Roi right = new Roi(12, 1, 7, 7);
        left.setName("left");
        right.setName("right");
        manager.addRoi(left);
        manager.addRoi(right);
        imp.setRoi(left);
        // With roimanager, each of the two manager ROIs becomes its own row, whatever the image's
        // selection.
        CommandsTest.run(imp, "MeasureStack", "channel=[channel 2] measurement=mean time=15 roimanager");
        JTable rows = table(false);
        assertEquals(2, rows.getRowCount());
        assertEquals("left", cell(rows, 0, "name"));
        // The index column counts from 1, so the second ROI shows 2.
        assertEquals(2, cell(rows, 1, "index"));
        for (int r = 0; r < 2; r++) {
            rows.setRowSelectionInterval(r, r);
            // the row's overlay is on the image, and its own table below
            assertEquals(manager.getRoi(r).getBounds(), imp.getOverlay().get(0).getBounds());
            JTable times = table(true);
            assertEquals(6, times.getRowCount());
            for (int z = 0; z < 6; z++) {
                double made = intensity(r * 10, 15 * (z + 1));
                assertEquals(IJ.d2s(15 * (z + 1), 4), cell(times, z, "time"));
                assertEquals(made, Double.parseDouble((String) cell(times, z, "mean")), 1e-3);
                // The data is an exact exponential decay plus an offset, so the fit should land
                // within 1% of it with r² near 1.
                assertEquals(made, Double.parseDouble((String) cell(times, z, "fit")), 0.01 * made);
                assertEquals(1, Double.parseDouble((String) cell(times, z, "r\u00B2")), 1e-3);
            }
        }
    }

    @Test
    public void measuresTheSelectionAloneWithTheChosenStatistic()
    {
        ImagePlus imp = timeStack();
        // x 5-14 covers half of each box, so the max comes from the brighter box 0.
        imp.setRoi(new Roi(5, 0, 10, 10));
        CommandsTest.run(imp, "MeasureStack", "channel=[channel 2] measurement=max time=10");
        JTable rows = table(false);
        assertEquals(1, rows.getRowCount());
        rows.setRowSelectionInterval(0, 0);
        // the box of x 0-9 is the brighter, so it gives the max; plane 3 is at 30 s
        assertEquals(IJ.d2s(intensity(0, 45), 4), cell(table(true), 2, "max"));
        assertEquals(IJ.d2s(30, 4), cell(table(true), 2, "time"));
    }

    @Test
    public void measuresTheSelectionWhenNoRoiManagerIsOpen()
    {
        ImagePlus imp = timeStack();
        imp.setRoi(new Roi(5, 0, 10, 10));
        // With no ROI Manager open, the roimanager option falls back to the image's own selection.
        CommandsTest.run(imp, "MeasureStack", "channel=[channel 2] measurement=max time=10 roimanager");
        JTable rows = table(false);
        assertEquals(1, rows.getRowCount());
        rows.setRowSelectionInterval(0, 0);
        assertEquals(IJ.d2s(intensity(0, 45), 4), cell(table(true), 2, "max"));
    }

    @Test
    public void aRememberedChannelTheImageLacksFallsBackToTheFirst()
    {
        // A remembered channel of 1 is set. The duplicate then keeps only channel 2 over frames
        // 1-6, so the remembered channel does not exist in this image.
        Prefs.set("MicrobeJ.measureStack.channel", 1);
        ImagePlus single = new Duplicator().run(timeStack(), 2, 2, 1, 1, 1, 6);
        single.setRoi(new Roi(5, 0, 10, 10));
        CommandsTest.run(single, "MeasureStack", "measurement=max time=10");
        table(false).setRowSelectionInterval(0, 0);
        assertEquals(IJ.d2s(intensity(0, 45), 4), cell(table(true), 2, "max"));
    }

    @Test
    public void needsASelection()
    {
        IJ.redirectErrorMessages();
        // The stack carries no selection.
        CommandsTest.run(timeStack(), "MeasureStack", "channel=[channel 2] measurement=mean time=15");
        assertEquals("Selection required", IJ.getErrorMessage());
    }
}
