/*
 * Builds a Swing frame pairing a JTree of labels with a CardLayout of panels. Each tree row is
 * added together with its panel under the same label, and selecting a row shows the card named by
 * that label. The rows are the frame title over an empty panel, then, when the experiment has a
 * particle list, the list's settings panel with its edit panel beneath it. getFrame finds an open
 * frame by the image of its experiment.
 */
package com.quatetec.resultJ.panels;

import com.quatetec.microbeJ.Experiment;
import com.quatetec.microbeJ.ListOfParticle;
import com.quatetec.resultJ.Property;

import ij.ImagePlus;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Frame with a tree of the experiment's panels: the settings panel of its list of particles and,
 * below it, the list's edit panel. The panel of the selected row is shown beside the tree. The
 * action button under them is hidden until a subclass shows it; setTools is called when the frame
 * opens.
 */
public class PanelTreeFrame extends JFrame implements ParentPanel
// =============================================================================
{
    /**
     * May be null; the frame then has only its root row.
     */
    private final Experiment experiment;
    private final EditListPanel editPanel;
    private final JTree tree;
    /**
     * Cards keyed by row label; the selection listener shows them by that key.
     */
    private final JPanel panels = new JPanel(new CardLayout());
    private final JButton actionButton = new JButton();
    private static final long serialVersionUID = 1L;

    public PanelTreeFrame(String title, Experiment experiment)
// -------------------------------------------------------------------------
    {
        super(title);
        this.experiment = experiment;
        DefaultMutableTreeNode root = addPanel(null, title, new JPanel());
        ListOfParticle list = experiment != null ? experiment.bacteria : null;
        // Stays null without an experiment or particle list, and no Edit row is added then.
        editPanel = list != null ? list.getEditPanel(true) : null;
        if (list != null)
        {
            DefaultMutableTreeNode node = addPanel(root, list.getLabel(), list.newParameterPanel(this));
            addPanel(node, "Edit", editPanel);
        }
        tree = new JTree(root);
        // getRowCount grows as rows expand, so the loop also opens rows revealed by earlier
        // expansions.
        for (int i = 0; i < tree.getRowCount(); i++)
        {
            tree.expandRow(i);
        }
        tree.addTreeSelectionListener(e -> ((CardLayout) panels.getLayout()).show(panels,
                e.getPath().getLastPathComponent().toString()));
        actionButton.setVisible(false);
        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(panels));
        getContentPane().add(pane, BorderLayout.CENTER);
        getContentPane().add(actionButton, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                // Runs once the window is open, so setTools can rely on the frame being shown.
                setTools();
            }
        });
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(640, 480);
    }

    /**
     * Adds a row showing the panel under parent (null for the root)
     */
    private DefaultMutableTreeNode addPanel(DefaultMutableTreeNode parent, String label, Component panel)
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
        if (parent != null)
        {
            parent.add(node);
        }
        // The label is the card name, so two rows sharing one label would not show two different
        // panels.
        panels.add(panel, label);
        return node;
    }

    /**
     * The open frame of the experiment of the image, or null
     */
    public static PanelTreeFrame getFrame(ImagePlus imp)
    {
        for (Frame frame : Frame.getFrames())
        {
            // Compares images by identity and skips disposed frames, which can still appear in
            // Frame.getFrames but are no longer displayable.
            if (frame instanceof PanelTreeFrame && frame.isDisplayable() && ((PanelTreeFrame) frame).experiment != null
                    && ((PanelTreeFrame) frame).experiment.image == imp)
            {
                return (PanelTreeFrame) frame;
            }
        }
        return null;
    }

    public Experiment getExperiment()
    {
        return experiment;
    }

    /**
     * The edit panel of the experiment's list of particles, or null without experiment
     */
    public EditListPanel getEditPanel()
    {
        return editPanel;
    }

    /**
     * The settings the panels edit: the experiment's detection parameters
     */
    @Override
    public Property getProperty()
    {
        return experiment.parameters;
    }

    public JButton getActionButton()
    {
        return actionButton;
    }

    public void setSelectedTreeRow(int row)
    {
        // Selection fires the listener and shows the row's panel; with all rows open, 0 is the
        // root, 1 the list settings and 2 the edit panel.
        tree.setSelectionRow(row);
    }

    /**
     * Installs the tools of the frame; called when the frame opens
     */
    public void setTools()
    {
    }

    public String getWindowType()
    {
        return "treeFrame";
    }

    public int getOptionCount()
    {
        return 0;
    }
}
