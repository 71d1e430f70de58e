package com.quatetec.microbeJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatetec.resultJ.ImPlusStackTest;

import ij.ImagePlus;
import ij.WindowManager;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.text.TextWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseWheelEvent;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Test;

/**
 * The action button of the experiment editor, each output picked with the wheel and run by a click.
 */
public class EditExperimentTreeFrameTest
{
    /** Rods as lines from (x1, y1) to (x2, y2); the third is short. */
    static final int[][] RODS = {{20, 20, 60, 30}, {90, 25, 140, 25}, {30, 80, 42, 92}, {110, 70, 160, 90}};

    /** Dark rods, 9 pixels wide, on a bright 200x120 background (the default settings). */
    public static ImagePlus rods()
    {
        ImageProcessor ip = new ByteProcessor(200, 120);
        ip.setColor(220);
        ip.fill();
        ip.setColor(40);
        ip.setLineWidth(9);
        for (int[] r : RODS) {
            ip.drawLine(r[0], r[1], r[2], r[3]);
        }
        // soft edges, as a microscope gives
        ip.blurGaussian(1);
        return new ImagePlus("rods.tif", ip);
    }

    /** The first component of the class in the container, depth first. */
    public static <T> T find(Container container, Class<T> type)
    {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown window of the title, or null. */
    public static Frame window(String title)
    {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && title.equals(frame.getTitle())) {
                return frame;
            }
        }
        return null;
    }

    static void wheel(JButton button, int rotation)
    {
        for (java.awt.event.MouseWheelListener l : button.getMouseWheelListeners()) {
            l.mouseWheelMoved(new MouseWheelEvent(button, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0,
                    false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
        }
    }

    /** The rows of the results window "Bacteria", which is then closed. */
    static int resultRows()
    {
        Frame frame = window("Bacteria");
        try {
            JTable table = find(frame, JTable.class);
            assertEquals("NAME", table.getColumnName(0));
            return table.getRowCount();
        } finally {
            frame.dispose();
        }
    }

    @After
    public void closeWindows()
    {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && !(frame instanceof ij.ImageJ)) {
                frame.dispose();
            }
        }
        ImPlusStackTest.closeImages();
    }

    @Test
    public void actionsShowTheBacteriaOfTheImage()
    {
        ImagePlus imp = rods();
        imp.show();
        EditExperimentTreeFrame frame = new EditExperimentTreeFrame(new Experiment(imp));
        JButton button = frame.getActionButton();
        // index 0: every position of the image, in a results table
        button.doClick();
        assertEquals(RODS.length, resultRows());

        // one step back from the first tool is the last one: MatLab data
        wheel(button, -1);
        button.doClick();
        String text = ((TextWindow) WindowManager.getWindow("MatLab Data")).getTextPanel().getText();
        assertTrue(text, text.contains("IMAGE = {'rods.tif'; 'rods.tif'; 'rods.tif'; 'rods.tif'};"));
        assertTrue(text, text.contains("POSITION = [1; 1; 1; 1];"));
        assertTrue(text, text.contains("AREA = ["));

        // index 1: the active images, with the outlines drawn on them
        wheel(button, -1);
        button.doClick();
        assertEquals(RODS.length, imp.getOverlay().size());
        assertEquals(RODS.length, resultRows());
    }

    @Test
    public void settingsEditedInTheFrameApplyToTheNextRun()
    {
        EditExperimentTreeFrame frame = new EditExperimentTreeFrame(new Experiment(rods()));
        frame.getProperty().set("AREA_MIN", 250);
        frame.getActionButton().doClick();
        assertEquals(RODS.length - 1, resultRows());
    }

    @Test
    public void withoutExperimentTheFrameHasNoPanelsAndNoAction()
    {
        EditExperimentTreeFrame frame = new EditExperimentTreeFrame(null);
        assertEquals(1, find(frame, JTree.class).getRowCount());
        frame.getActionButton().doClick();
        assertNull(window("Bacteria"));
    }
}
