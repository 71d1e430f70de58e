package com.quatetec.resultJ.ui;

import javax.swing.JCheckBox;

/**
 * Check box of the plugin frames.
 */
public class MicrobeJCheckBox extends JCheckBox
// =============================================================================
{
}
