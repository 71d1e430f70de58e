/*
 * Opens the Experiment Editor command on a synthetic rod image inside a windowless ImageJ. It then
 * checks that the particle tools were put on the toolbar and that the editor opened on its
 * bacteria page. The tools are installed asynchronously, so the check polls the toolbar and
 * flushes the event queue before reading state. The finally block disposes the frame and quits
 * ImageJ.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetec.microbeJ.EditExperimentTreeFrame;
import com.quatetec.microbeJ.EditExperimentTreeFrameTest;
import com.quatetec.microbeJ.panels.BacteriaPanel;

import ij.IJ;
import ij.ImageJ;
import ij.gui.Toolbar;

import java.awt.EventQueue;

import javax.swing.JTree;

import org.junit.Test;

/**
 * Experiment Editor run as a macro runs it, in an ImageJ with its toolbar.
 */
public class ExperimentEditorTest
{
    /**
     * Names the toolbar must know once the editor is open. The first one is also expected to be
     * the selected tool.
     */
    static final String[] TOOLS = {"Particle Selecter", "Particle Deleter", "Particle Cutter", "Particle Slicer",
        "Particle Drawer", "Particle Outliner", "Maxima Drawer", "Particle Sorter"};

    @Test
    public void opensTheEditorOnTheCurrentImageWithItsTools() throws Exception
    {
        // NO_SHOW creates ImageJ and its toolbar without showing the main window.
        ImageJ ij = new ImageJ(ImageJ.NO_SHOW);
        IJ.runPlugIn(EditExperimentTreeFrameTest.rods(), "ExperimentEditor_", "");
        EditExperimentTreeFrame frame = (EditExperimentTreeFrame) EditExperimentTreeFrameTest.window("Experiment Editor");
        try {
            // the tools are installed when the frame opens, on the event thread
            for (int i = 0; i < 50 && Toolbar.getToolName().indexOf("Particle") < 0; i++) {
                Thread.sleep(100);
            }
            // Running an empty task and waiting for it flushes the event queue, so any tool setup
            // already posted has finished before the checks.
            EventQueue.invokeAndWait(() -> { });
            for (String tool : TOOLS) {
                assertTrue(tool, Toolbar.getInstance().getToolId(tool) >= 0);
            }
            assertEquals("Particle Selecter", Toolbar.getToolName());
            // Row 1 of the tree, the entry under the root, is selected, and its BacteriaPanel is
            // the page on show.
            assertArrayEquals(new int[]{1}, EditExperimentTreeFrameTest.find(frame, JTree.class).getSelectionRows());
            assertTrue(EditExperimentTreeFrameTest.find(frame, BacteriaPanel.class).isShowing());
            assertTrue(frame.getActionButton().isShowing());
        } finally {
            frame.dispose();
            // quits ImageJ: without it, the other tests' error messages would wait in dialogs
            ij.run();
        }
    }
}
