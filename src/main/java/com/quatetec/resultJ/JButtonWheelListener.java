/*
 * Shares one button among several edit tools. The constructor wires a click to action with the
 * current index and shows the first tool. Each wheel step moves the index and restyles the button
 * with that tool's icon, text and tooltip. index is the shared state between the wheel and the
 * click, so a click always runs the tool last shown.
 */
package com.quatetec.resultJ;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JButton;

/**
 * Turns a button into a set of tools: the mouse wheel cycles the button through the tools, showing
 * the icon and text of each, and a click runs action with the index of the tool shown.
 */
public abstract class JButtonWheelListener implements MouseWheelListener {

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------
    private final JButton button;
    private final EditTool[] tools;
    private int index;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    public JButtonWheelListener(JButton button, EditTool[] tools) {
        this.button = button;
        this.tools = tools;
        // The lambda reads index when the click happens, not when it is registered.
        button.addActionListener(e -> action(index));
        // Shows the first tool, so the array must hold at least one tool.
        show(0);
    }

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------
    /**
     * Runs the tool of the given index
     *
     * @param index index of the tool in the array given to the constructor
     */
    public abstract void action(int index);

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        int n = tools.length;
        // Wraps both ways: with 4 tools, index 0 and rotation -1 give (-1 % 4 + 4) % 4 = 3, and
        // index 3 with rotation +1 gives 0.
        show(((index + e.getWheelRotation()) % n + n) % n);
    }

    private void show(int index) {
        this.index = index;
        button.setIcon(tools[index].icon);
        button.setText(tools[index].text);
        button.setToolTipText(tools[index].description);
    }
}
