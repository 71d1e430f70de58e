/*
 * Holds threshold settings that can also combine the channel masks with an image calculator. The
 * two property keys are read once at construction. The comma-separated action names are turned
 * into ImageJ Blitter modes, and getCalculatorActions hands those modes to whatever code builds
 * the combined mask.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.ThresholdParameter;

import ij.process.Blitter;

/**
 * Threshold settings with an image calculator: the mask is made from all the channels, each one
 * thresholded and combined with the mask of the channels before it.
 */
public class AdvancedThresholdParameter extends ThresholdParameter {

  /** The operations a channel mask can be combined with. */
  public static final String[] CALCULATOR_ACTIONS = {"AND", "OR", "XOR", "SUBTRACT"};
  /**
   * Index-aligned with CALCULATOR_ACTIONS, so a name found at index k maps to the mode at index k.
   */
  private static final int[] CALCULATOR_MODES = {Blitter.AND, Blitter.OR, Blitter.XOR, Blitter.SUBTRACT};

  public final boolean calculator;
  private final int[] actions;
  private static final long serialVersionUID = 1L;

  /**
   * Reads THRESHOLD_CALCULATOR and THRESHOLD_CALCULATOR_ACTIONS, a comma-separated list of
   * CALCULATOR_ACTIONS names: the one at index i combines channel i + 1 (the first channel starts
   * the mask); unknown or missing names give OR.
   */
  public AdvancedThresholdParameter(Property p) {
    super(p);
    calculator = p.getB("THRESHOLD_CALCULATOR", false);
    // An empty or missing key still splits into one empty name, which gives a single OR action.
    String[] names = p.getS("THRESHOLD_CALCULATOR_ACTIONS", "").split(",");
    actions = new int[names.length];
    for (int i = 0; i < names.length; i++) {
      actions[i] = Blitter.OR;
      for (int k = 0; k < CALCULATOR_ACTIONS.length; k++) {
        // Names are trimmed and compared ignoring case, so "AND, xor,foo" gives the modes AND, XOR
        // and OR.
        if (CALCULATOR_ACTIONS[k].equalsIgnoreCase(names[i].trim())) {
          actions[i] = CALCULATOR_MODES[k];
        }
      }
    }
  }

  public boolean isCalculatorActive() {
    return calculator;
  }

  /**
   * The Blitter mode combining each channel after the first.
   */
  public int[] getCalculatorActions() {
    // Returns the internal array itself, so a caller that writes into it changes these settings.
    return actions;
  }
}
