/*
 * Base for settings panels; each reads and writes the Property its parent supplies, asking the
 * parent on every call rather than holding its own.
 */
package com.quatetec.resultJ.panels;

import com.quatetec.resultJ.Property;

import javax.swing.JPanel;

/**
 * A panel of settings, read from and written to the Property of its parent.
 */
public abstract class ParameterPanel extends JPanel
// =============================================================================
{
    protected final ParentPanel parent;
    private static final long serialVersionUID = 1L;

    public ParameterPanel(ParentPanel parent)
// -------------------------------------------------------------------------
    {
        this.parent = parent;
    }

    public Property getProperty()
    {
        return parent.getProperty();
    }
}
