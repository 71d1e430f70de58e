/*
 * Supplies the icon and text a combo box shows for one item.
 */
package com.quatetec.resultJ;

import javax.swing.Icon;

/**
 * An item shown in a combo box with its icon and label.
 */
public interface JComboBoxIconItem
// =============================================================================
{
    Icon getIcon();

    String getLabel();
}
