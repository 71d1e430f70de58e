/*
 * Abstract Swing panel for a particle list; subclasses must implement select to pick a given
 * particle's row.
 */
package com.quatetec.resultJ.panels;

import com.quatetec.microbeJ.Particle;

import javax.swing.JPanel;

/**
 * A panel editing a list of particles.
 */
public abstract class EditListPanel extends JPanel
// =============================================================================
{
    private static final long serialVersionUID = 1L;

    /**
     * Selects the row of the particle
     */
    public abstract void select(Particle particle);
}
