package com.quatetec.resultJ.ui;

import javax.swing.JTextField;

/**
 * Text field of the plugin frames.
 */
public class MicrobeJTextField extends JTextField
// =============================================================================
{
}
