/*
 * Single-method contract for containers that supply the Property their settings panels edit.
 */
package com.quatetec.resultJ.panels;

import com.quatetec.resultJ.Property;

/**
 * The container of settings panels: it holds the settings they show and edit.
 */
public interface ParentPanel
// =============================================================================
{
    Property getProperty();
}
