/*
 * Holds an icon, a tooltip description and a label text for one selectable tool; the constructor
 * sets the fields once and callers read them directly.
 */
package com.quatetec.resultJ;

import javax.swing.Icon;

/**
 * One entry of a wheel-selectable button: its icon, its description (the tooltip) and its text.
 */
public class EditTool {

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------
    public final Icon icon;
    public final String description;
    public final String text;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    public EditTool(Icon icon, String description, String text) {
        this.icon = icon;
        this.description = description;
        this.text = text;
    }
}
