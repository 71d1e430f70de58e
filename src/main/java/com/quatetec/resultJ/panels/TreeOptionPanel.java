/*
 * Plain JPanel subtype that adds nothing beyond a serial version.
 */
package com.quatetec.resultJ.panels;

import javax.swing.JPanel;

/**
 * The option panel of the tree grid charts.
 */
public class TreeOptionPanel extends JPanel {

  private static final long serialVersionUID = 1L;
}
