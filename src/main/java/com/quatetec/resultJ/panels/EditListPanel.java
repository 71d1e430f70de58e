package com.quatetec.resultJ.panels;

import javax.swing.JPanel;

/**
 * A panel editing a list of particles.
 */
public abstract class EditListPanel extends JPanel
// =============================================================================
{
    private static final long serialVersionUID = 1L;
}
