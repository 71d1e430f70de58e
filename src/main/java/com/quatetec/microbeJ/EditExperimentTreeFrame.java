/*
 * Builds an editor window for an Experiment on top of the tree-panel frame it extends, and
 * attaches a wheel listener to the frame's action button. The listener carries three EditTool
 * entries, and each index it reports is turned into a distinct code passed to the experiment's
 * displayEditedExperiment. When the frame installs its tools, it clears macro tools from the
 * ImageJ toolbar, adds the particle editing plug-in tools and reselects the first one added. A
 * null experiment is allowed, and the button's actions then do nothing.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.EditTool;
import com.quatetec.resultJ.JButtonWheelListener;
import com.quatetec.resultJ.MaximaDrawer;
import com.quatetec.resultJ.ParticleCutter;
import com.quatetec.resultJ.ParticleDeleter;
import com.quatetec.resultJ.ParticleDrawer;
import com.quatetec.resultJ.ParticleOutliner;
import com.quatetec.resultJ.ParticleSelecter;
import com.quatetec.resultJ.ParticleSlicer;
import com.quatetec.resultJ.ParticleSorter;
import com.quatetec.resultJ.Template;
import com.quatetec.resultJ.panels.PanelTreeFrame;

import ij.gui.Toolbar;

import javax.swing.JButton;

public class EditExperimentTreeFrame extends PanelTreeFrame {

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------
    private final Experiment experiment;
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    /**
     * Instantiates the EditExperimentTreeFrame with the default title
     *
     * @param experiment @see Experiment.
     */
    public EditExperimentTreeFrame(final Experiment experiment) {
        this("Experiment Editor", experiment);
    }

    /**
     * Instantiates the EditExperimentTreeFrame
     *
     * @param label title of the frame
     * @param experiment @see Experiment
     */
    public EditExperimentTreeFrame(String label, final Experiment experiment) {
        // The parent is built before the field below is assigned, so any subclass method the
        // parent constructor calls would still see experiment as null.
        super(label, experiment);
        this.experiment = experiment;
        Template template = (this.experiment != null) ? this.experiment.getTemplate() : null;
        JButton actionButton = getActionButton();

        // Shows the action button that carries the three analysis actions set up below.
        actionButton.setVisible(true);

        // The order of these entries fixes the index that action receives: 0 is the results-table
        // output, 1 the output on the active images, 2 the raw-data export, matching the switch
        // cases below.
        EditTool tools[] = new EditTool[]{
            new EditTool(MJ.getIcon("data_mini"),
            "Detects and analyzes particles "
            + "and displays the numerical or graphical outputs specified in the Template tab and the raw data in a MicrobeJ Results Table ", ""),
            new EditTool(MJ.getIcon("graph_mini"),
            "Detects and analyzes particles "
            + "on the active images and displays the numerical or graphical outputs", ""),
            new EditTool(MJ.getIcon("data_matlab"),
            "Detects and analyzes particles "
            + "and displays the raw data in a MatLab Data format", "")
        };

        // JButtonWheelListener gets the button and the tools, and this anonymous subclass supplies
        // only what happens for a chosen index.
        actionButton.addMouseWheelListener(new JButtonWheelListener(actionButton, tools) {
            @Override
            public void action(int index) {
                // Checked at call time because the frame may be built with a null experiment, and
                // in that case no index does anything.
                if (EditExperimentTreeFrame.this.experiment != null) {
                    // Each index maps to one fixed code, for example index 1 passes 5, and an
                    // index outside 0 to 2 matches no case and is ignored.
                    switch (index) {
                        case 0:
                            EditExperimentTreeFrame.this.experiment.displayEditedExperiment(6);
                            break;
                        case 1:
                            EditExperimentTreeFrame.this.experiment.displayEditedExperiment(5);
                            break;
                        case 2:
                            EditExperimentTreeFrame.this.experiment.displayEditedExperiment(8);
                            break;
                    }
                }
            }
        });


        // Done last, after the button and its listener are in place.
        setSelectedTreeRow(1);

    }

    /**
     * Installs the particle editing tools in the ImageJ toolbar and selects
     * the particle selecter
     */
    @Override
    public void setTools() {
        // Macro tools are removed first, so the plug-in tools below are added to a cleared
        // toolbar.
        Toolbar.removeMacroTools();
        Toolbar tbar = Toolbar.getInstance();
        Toolbar.addPlugInTool(new ParticleSelecter());
        // Read straight after the selecter is added and before any other tool, so the id saved
        // here is the one current at that point.
        int selecterId = Toolbar.getToolId();
        Toolbar.addPlugInTool(new ParticleDeleter());
        Toolbar.addPlugInTool(new ParticleCutter());
        Toolbar.addPlugInTool(new ParticleSlicer());
        Toolbar.addPlugInTool(new ParticleDrawer());
        Toolbar.addPlugInTool(new ParticleOutliner());
        Toolbar.addPlugInTool(new MaximaDrawer());
        Toolbar.addPlugInTool(new ParticleSorter());
        // Reselects the saved id, so the selecter is active rather than whichever tool was added
        // last.
        tbar.setTool(selecterId);
    }

    @Override
    public String getWindowType() {
        return "editFrame";
    }

    @Override
    public int getOptionCount() {
        return 1;
    }


}
