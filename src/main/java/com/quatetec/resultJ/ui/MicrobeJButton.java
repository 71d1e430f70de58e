package com.quatetec.resultJ.ui;

import javax.swing.JButton;

/**
 * Push button of the plugin frames.
 */
public class MicrobeJButton extends JButton
// =============================================================================
{
}
