package com.quatetec.resultJ;

import javax.swing.JComboBox;

/**
 * Combo box of the plugin frames.
 */
public class AutoComboBox extends JComboBox<Object>
// =============================================================================
{
}
