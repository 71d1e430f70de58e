/*
 * Pairs a text with an icon for a table cell. toString gives the text alone, so anything that
 * turns the cell into a string sees only the text.
 */
package com.quatetec.resultJ;

import javax.swing.ImageIcon;

/**
 * A table cell of text with an icon; it reads as its text.
 */
public class IconLabel
// =============================================================================
{
    private final String text;
    private final ImageIcon icon;

    public IconLabel(String text, ImageIcon icon)
// -------------------------------------------------------------------------
    {
        this.text = text;
        this.icon = icon;
    }

    public String toString()
    {
        return text;
    }
}
