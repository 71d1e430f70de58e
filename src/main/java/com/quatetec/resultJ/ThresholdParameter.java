/*
 * Gathers thresholding settings either from a Property, using defaults for absent keys, or from
 * four explicit arguments with fixed values for the rest. Several flags are derived from the
 * method name: "Manual", "ROI Manager", and a "Local " prefix that is removed before the
 * AutoThresholder method is looked up. Most fields are final, so those settings are fixed once
 * built, while the edge options and the histogram stay public and mutable.
 */
package com.quatetec.resultJ;

import ij.process.AutoThresholder;

import java.io.Serializable;

public class ThresholdParameter implements Serializable {

  public final String methodName;
  public final String defaultMethod;
  public final boolean isManualDetection;
  public final boolean darkBackground;
  public final String treatment;
  public final boolean treatmentActive;
  public final boolean useRoiManager;
  public final boolean useRoiThreshold;
  public final int offset;
  public final boolean local;
  public final boolean autoLocal;
  public final int autoLocalIndex;
  public final int localRadius;
  public final double localParameter1;
  public final double localParameter2;
  public final int interpolationMethod;
  public boolean edges;
  public int edgeChannel = 0;
  public boolean edgeProcess = true;
  public double edgeSigma, edgeThickness;
  public boolean edgeDebug;
  public final double resolution;
  public final int scale;
  /**
   * Private, read through isBinaryActive and isProjectionActive.
   */
  private final boolean binary, projection;
  public final boolean stackHistogram;
  public final int projectionMethod;
  public final AutoThresholder.Method method;
  public final double outliersFactor;
  public int[] histogram;
  private static final long serialVersionUID = 1L;

  public ThresholdParameter() {
    this(new Property());
  }

  public ThresholdParameter(Property p) {
    methodName = p.getS("THRESHOLD_METHOD", "Default");
    isManualDetection = "Manual".equals(methodName);
    defaultMethod = ImProcessor.getDefaultMethod(methodName);
    // BACKGROUND 0 means a dark background; the default 1 gives a light one.
    darkBackground = p.getI("BACKGROUND", 1) == 0;
    treatment = p.getS("THRESHOLD_TREATMENT", "");
    // On only when the key is set and the treatment text is non-empty.
    treatmentActive = p.getB("THRESHOLD_TREATMENT_ACTIVE", false) && !treatment.isEmpty();
    useRoiManager = "ROI Manager".equals(methodName);
    useRoiThreshold = p.getB("THRESHOLD_ROI", true);
    offset = p.getI("THRESHOLD_OFFSET", 0);
    autoLocal = ImProcessor.isAutoLocal(methodName);
    autoLocalIndex = ImProcessor.getAutoLocalIndex(methodName);
    localRadius = p.getI("THRESHOLD_LOCAL_RADIUS", 0);
    localParameter1 = p.getD("THRESHOLD_LOCAL_PARAMETER1", 0.0);
    localParameter2 = p.getD("THRESHOLD_LOCAL_PARAMETER2", 0.0);
    interpolationMethod = p.getI("THRESHOLD_INTERPOLATION_METHOD", 0);
    // OPTION gates BINARY: binary is true only when both keys are true.
    boolean useOption = p.getB("OPTION", true);
    resolution = p.getD("THRESHOLD_RESOLUTION", 1.0);
    // The rounded reciprocal of resolution: 0.5 gives 2, 0.3 gives 3 because 3.33 rounds down.
    scale = (int) Math.round(1 / resolution);
    binary = useOption && p.getB("BINARY", false);
    projectionMethod = p.getI("THRESHOLD_PROJECTION_METHOD", 0);
    // Any projection code above 0 turns projection on.
    projection = projectionMethod > 0;
    stackHistogram = p.getB("THRESHOLD_STACK_HISTOGRAM", false);
    outliersFactor = p.getD("THRESHOLD_OUTLIER_FACTOR", 0);
    local = methodName.startsWith("Local");
    // For "Local Otsu" local is true and "Otsu" is looked up; names with no matching enum
    // constant, such as "Manual", give a null method.
    method = getMethod(local ? methodName.replace("Local ", "") : methodName);
  }

  /**
   * Fixes the remaining settings (local radius 40, resolution 1, no binary or projection), treats
   * any non-empty treatment as active, requires a non-null treatment, and resolves the method
   * through ImProcessor.getAutoThresholderMethod rather than getMethod.
   */
  public ThresholdParameter(String methodName, int offset, boolean darkBackground, String treatment) {
    this.methodName = methodName;
    isManualDetection = "Manual".equals(this.methodName);
    defaultMethod = ImProcessor.getDefaultMethod(this.methodName);
    this.darkBackground = darkBackground;
    this.treatment = treatment;
    this.treatmentActive = !treatment.isEmpty();
    useRoiManager = "ROI Manager".equals(this.methodName);
    useRoiThreshold = true;
    this.offset = offset;
    autoLocal = ImProcessor.isAutoLocal(this.methodName);
    autoLocalIndex = ImProcessor.getAutoLocalIndex(this.methodName);
    localRadius = 40;
    localParameter1 = 0;
    localParameter2 = 0;
    interpolationMethod = 0;
    resolution = 1.0;
    scale = (int) Math.round(1 / resolution);
    binary = false;
    projection = false;
    projectionMethod = 0;
    stackHistogram = false;
    outliersFactor = 0.0;
    local = this.methodName.startsWith("Local");
    method = local ? ImProcessor.getAutoThresholderMethod(this.methodName.replace("Local ", "")) : ImProcessor.getAutoThresholderMethod(this.methodName);
  }
  
  /**
   * Scans the enum for an exact, case-sensitive name match and returns null when none matches.
   */
  public static AutoThresholder.Method getMethod(String method) {
    for (AutoThresholder.Method candidate : AutoThresholder.Method.values()) {
      if (candidate.name().equals(method)) {
        return candidate;
      }
    }
    return null;
  }

  public boolean isTreatmentActive() {
    return treatmentActive;
  }

  public boolean isEdgesActive() {
    return edges;
  }

  public boolean isEdgesProcessActive() {
    return edgeProcess;
  }

  public int getEdgeChannel() {
    return edgeChannel;
  }

  public boolean isRoiManagerActive() {
    return useRoiManager;
  }

  public boolean isRoiThresholdActive() {
    return useRoiThreshold;
  }

  public boolean isManualDetection() {
    return isManualDetection;
  }

  public boolean isStackHistogram() {
    return stackHistogram;
  }

  public boolean isProjectionActive() {
    return projection;
  }
  
  public boolean isBinaryActive() {
    return binary;
  }

  public boolean isAutoLocal() {
    return autoLocal;
  }

  public boolean isLocal() {
    return local;
  }
}
