/*
 * Drives the experiment editor frame directly on synthetic images of dark rods. Its action button
 * is stepped with synthetic wheel events and fired with clicks, and the particle tools edit the
 * shared bacteria list through mouse events at image coordinates. The results are read back from
 * the Bacteria and MatLab Data windows, from the Edit page table and from the image overlay. find,
 * window and control locate Swing components by type, title or label. Every visible frame except
 * ImageJ itself is disposed after each case, and every image is closed.
 */
package com.quatetec.microbeJ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatetec.microbeJ.panels.BacteriaPanel;
import com.quatetec.resultJ.ImPlusStackTest;
import com.quatetec.resultJ.MaximaDrawer;
import com.quatetec.resultJ.ParticleCutter;
import com.quatetec.resultJ.ParticleDeleter;
import com.quatetec.resultJ.ParticleDrawer;
import com.quatetec.resultJ.ParticleOutliner;
import com.quatetec.resultJ.ParticleSelecter;
import com.quatetec.resultJ.ParticleSlicer;
import com.quatetec.resultJ.ParticleSorter;

import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.ImageCanvas;
import ij.gui.PointRoi;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.text.TextWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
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

    /** Two straight dark rods and one pinched at its middle, as a dividing cell. */
    static ImagePlus pinched()
    {
        ImageProcessor ip = new ByteProcessor(200, 120);
        ip.setColor(220);
        ip.fill();
        ip.setColor(40);
        // A rounded rectangle 14 high with arc 14 has fully round ends.
        ip.fill(new Roi(20, 20, 50, 14, 14));
        ip.fill(new Roi(110, 20, 50, 14, 14));
        // two rods end to end whose round poles overlap: a waist 10 pixels wide
        ip.fill(new Roi(100, 70, 30, 14, 14));
        // x 100-130 and x 126-156 overlap by 4 pixels at their round poles. The combined cell
        // spans x 100-156, so its waist sits near x 128, half way along.
        ip.fill(new Roi(126, 70, 30, 14, 14));
        ip.blurGaussian(1);
        return new ImagePlus("pinched.tif", ip);
    }

    /** The first component of the class in the container, depth first. */
    public static <T> T find(Container container, Class<T> type)
    {
        // Each child is checked and then searched inside before moving on to the next sibling. The
        // first match in that order wins, and null comes back when nothing matches.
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
        // The event goes straight to each wheel listener without passing through the AWT queue. A
        // rotation of -1 steps back by one entry.
        for (java.awt.event.MouseWheelListener l : button.getMouseWheelListeners()) {
            l.mouseWheelMoved(new MouseWheelEvent(button, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0,
                    false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
        }
    }

    /** The rows of the results window "Bacteria", which is then closed. */
    static int resultRows()
    {
        Frame frame = window("Bacteria");
        // The frame is disposed even when an assertion fails, so the next action opens a new
        // Bacteria window. If no such window is shown, find gets null.
        try {
            JTable table = find(frame, JTable.class);
            assertEquals("NAME", table.getColumnName(0));
            return table.getRowCount();
        } finally {
            frame.dispose();
        }
    }

    /** The column of the results window "Bacteria", which is then closed. */
    static Object[] resultColumn(String column)
    {
        Frame frame = window("Bacteria");
        try {
            JTable table = find(frame, JTable.class);
            Object[] values = new Object[table.getRowCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = table.getValueAt(i, table.getColumnModel().getColumnIndex(column));
            }
            return values;
        } finally {
            frame.dispose();
        }
    }

    /** The settings control of the label: the check box of the text, or the control after the label. */
    static Component control(Container panel, String label)
    {
        Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            // A button whose text matches is returned itself. A matching label returns the next
            // component, which assumes a control always follows its label.
            if (components[i] instanceof AbstractButton && label.equals(((AbstractButton) components[i]).getText())) {
                return components[i];
            }
            if (components[i] instanceof JLabel && label.equals(((JLabel) components[i]).getText())) {
                return components[i + 1];
            }
        }
        return null;
    }

    /** A mouse event on the shown image at the point (x, y) of the image. */
    static MouseEvent mouse(ImagePlus imp, int id, double x, double y)
    {
        ImageCanvas canvas = imp.getCanvas();
        // Converts image coordinates to screen ones through the canvas, so the image must be
        // shown.
        return new MouseEvent(canvas, id, 0, 0, canvas.screenXD(x), canvas.screenYD(y), 1, false, MouseEvent.BUTTON1);
    }

    /** The editor's frame on the shown image, displayable as the command's is, so the tools find it. */
    static EditExperimentTreeFrame editor(ImagePlus imp)
    {
        imp.show();
        EditExperimentTreeFrame frame = new EditExperimentTreeFrame(new Experiment(imp));
        // Packing makes the frame displayable without showing it.
        frame.pack();
        return frame;
    }

    @After
    public void closeWindows()
    {
        for (Frame frame : Frame.getFrames()) {
            // The ImageJ main frame is kept; every other visible frame goes.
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
        // One outline per rod is drawn into the image overlay.
        assertEquals(RODS.length, imp.getOverlay().size());
        assertEquals(RODS.length, resultRows());
    }

    @Test
    public void settingsEditedInTheFrameApplyToTheNextRun()
    {
        EditExperimentTreeFrame frame = new EditExperimentTreeFrame(new Experiment(rods()));
        // The short third rod falls under 250, so the next run lists one rod fewer.
        frame.getProperty().set("AREA_MIN", 250);
        frame.getActionButton().doClick();
        assertEquals(RODS.length - 1, resultRows());
    }

    @Test
    public void theToolsEditTheListThatTheActionsAndTheEditPageShow() throws Exception
    {
        ImagePlus imp = rods();
        EditExperimentTreeFrame frame = editor(imp);
        JButton button = frame.getActionButton();
        JTable edit = find(frame.getEditPanel(), JTable.class);
        // a click on the second rod, from (90, 25) to (140, 25), deletes it
        new ParticleDeleter().mousePressed(imp, mouse(imp, MouseEvent.MOUSE_PRESSED, 115, 25));
        assertEquals(RODS.length - 1, edit.getRowCount());
        button.doClick();
        assertEquals(RODS.length - 1, resultRows());
        // a line dragged across the last rod, from (110, 70) to (160, 90), cuts it in two
        ParticleCutter cutter = new ParticleCutter();
        // The drag from (130, 95) to (140, 65) crosses the last rod and splits it into two cells,
        // bringing the count back up to four.
        cutter.mousePressed(imp, mouse(imp, MouseEvent.MOUSE_PRESSED, 130, 95));
        cutter.mouseReleased(imp, mouse(imp, MouseEvent.MOUSE_RELEASED, 140, 65));
        assertEquals(RODS.length, edit.getRowCount());
        button.doClick();
        assertEquals(RODS.length, resultRows());
        assertEquals(RODS.length, imp.getOverlay().size());
        // the list is saved and read back
        File file = File.createTempFile("bacteria", ".ser");
        // Removed when the JVM exits.
        file.deleteOnExit();
        frame.getExperiment().bacteria.save(file.getPath());
        assertEquals(RODS.length, ListOfBacteria.load(file.getPath()).toArray().length);
        // a changed setting detects anew: the edits are gone and the short rod is left out
        frame.getProperty().set("AREA_MIN", 250);
        button.doClick();
        assertEquals(RODS.length - 1, resultRows());
        assertEquals(RODS.length, edit.getRowCount());
    }

    @Test
    public void eachToolDoesTheEditOfItsName()
    {
        ImagePlus imp = rods();
        EditExperimentTreeFrame frame = editor(imp);
        ListOfBacteria list = frame.getExperiment().bacteria;
        JTable edit = find(frame.getEditPanel(), JTable.class);
        // the first rod, from (20, 20) to (60, 30), is selected on the image and the Edit page
        new ParticleSelecter().mousePressed(imp, mouse(imp, MouseEvent.MOUSE_PRESSED, 40, 25));
        // The particle is taken from the Edit page's selected row, so the click must have reached
        // that table.
        Particle first = list.toArray()[edit.getSelectedRow()];
        Particle second = list.toArray()[1];
        assertEquals(first.getRoi().getBounds(), imp.getRoi().getBounds());
        // sorted out, it stays in the list and leaves the results
        new ParticleSorter().mousePressed(imp, mouse(imp, MouseEvent.MOUSE_PRESSED, 40, 25));
        // Sorting only marks the particle as not accepted and keeps it in the list.
        assertFalse(first.isAccepted());
        frame.getActionButton().doClick();
        assertEquals(RODS.length - 1, resultRows());
        // sliced across its axis at its middle, it becomes two cells of half its length
        new ParticleSlicer().mousePressed(imp, mouse(imp, MouseEvent.MOUSE_PRESSED, 40, 25));
        assertEquals(RODS.length + 1, list.toArray().length);
        // The new half is appended at index RODS.length, 4, and its length is allowed to differ by
        // up to 3.
        assertEquals(first.getLength() / 2, list.toArray()[RODS.length].getLength(), 3);
        // an outline drawn by hand, a maximum, and the object outlined under a click
        ParticleDrawer drawer = new ParticleDrawer();
        // The drag traces a 20x10 square, for an area of about 200.
        drawer.mousePressed(imp, mouse(imp, MouseEvent.MOUSE_PRESSED, 170, 100));
        drawer.mouseDragged(imp, mouse(imp, MouseEvent.MOUSE_DRAGGED, 190, 100));
        drawer.mouseDragged(imp, mouse(imp, MouseEvent.MOUSE_DRAGGED, 190, 110));
        drawer.mouseDragged(imp, mouse(imp, MouseEvent.MOUSE_DRAGGED, 170, 110));
        drawer.mouseReleased(imp, mouse(imp, MouseEvent.MOUSE_RELEASED, 170, 110));
        new MaximaDrawer().mousePressed(imp, mouse(imp, MouseEvent.MOUSE_PRESSED, 100, 100));
        new ParticleOutliner().mousePressed(imp, mouse(imp, MouseEvent.MOUSE_PRESSED, 115, 25));
        Particle[] cells = list.toArray();
        // Counting: 4 rods, plus 1 from the slice, 1 drawn, 1 maximum and 1 outlined gives 8. The
        // sorted rod is still included.
        assertEquals(RODS.length + 4, cells.length);
        assertEquals(200, cells[RODS.length + 1].getArea(), 25);
        // The maximum is stored as a point selection.
        assertTrue(cells[RODS.length + 2].getRoi() instanceof PointRoi);
        // the second rod again, as detected
        assertEquals(second.getArea(), cells[RODS.length + 3].getArea(), 0.01);
        assertEquals(cells.length, edit.getRowCount());
    }

    @Test
    public void featuresSwitchedOnInTheSettingsFindTheWaistOfTheDividingCell()
    {
        ImagePlus imp = pinched();
        EditExperimentTreeFrame frame = editor(imp);
        BacteriaPanel settings = find(frame, BacteriaPanel.class);
        ((AbstractButton) control(settings, "Features")).doClick();
        ((JComboBox) control(settings, "Feature")).setSelectedItem("Constriction");
        ((JComboBox) control(settings, "Feature source")).setSelectedItem("width");
        ((JComboBox) control(settings, "Profile method")).setSelectedItem("Derivative");
        JTextField min = (JTextField) control(settings, "Feature threshold min");
        min.setText("0.2");
        // Posting the action event makes the field commit its value, just as Enter would.
        min.postActionEvent();
        frame.getActionButton().doClick();
        // Only the third object, the pinched one, gets a feature.
        assertArrayEquals(new Object[]{0, 0, 1}, resultColumn("FEATURES"));
        Particle[] cells = frame.getExperiment().bacteria.toArray();
        Feature waist = (Feature) cells[2].affiliation.getList(Affiliation.FEATURE).get(0);
        assertTrue(waist instanceof Constriction);
        // The waist lies half way along the cell, as traced for pinched, give or take 0.1.
        assertEquals(0.5, waist.getRelativePosition(), 0.1);
    }

    @Test
    public void withoutExperimentTheFrameHasNoPanelsAndNoAction()
    {
        EditExperimentTreeFrame frame = new EditExperimentTreeFrame(null);
        // With no experiment, the tree holds its root row alone, and the button opens no Bacteria
        // window.
        assertEquals(1, find(frame, JTree.class).getRowCount());
        frame.getActionButton().doClick();
        assertNull(window("Bacteria"));
    }
}
