/*
 * Collects tree clustering and drawing settings from a Property, using an empty Property when none
 * is given. Most fields are public with setters, but thresholdActive is derived once in the
 * constructor and setThreshold leaves it unchanged. getLinkage maps the stored linkage index to a
 * linkage object built from this instance and the given clusters.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.clustering.AbstractLinkage;
import com.quatetec.resultJ.clustering.CompleteLinkage;
import com.quatetec.resultJ.clustering.SingleLinkage;
import com.quatetec.resultJ.clustering.TreeCluster;
import com.quatetec.resultJ.clustering.UPGMALinkage;
import com.quatetec.resultJ.clustering.UPGMCLinkage;
import com.quatetec.resultJ.clustering.WardLinkage;

import java.io.Serializable;

public class TreeParameters implements Serializable {

  public int mode;
  public String information;
  public double threshold;
  public boolean thresholdActive;
  public int stat;
  public int linkage;
  public Range occurence;
  public boolean outlier;
  public int orientation;
  public String lut;
  public String seedPath;
  public DrawingOption drawing;

  /**
   * Six names, but getLinkage builds a distinct linkage only for indices 1 to 4; index 0, index 5
   * and any other value give SingleLinkage.
   */
  public static final String[] LINKAGE_NAME = new String[]{
      "Single", "Complete", "UPGMA", "UPGMC", "Ward", "Score"};
  private static final long serialVersionUID = 1L;

  public TreeParameters() {
    this(null);
  }

  public TreeParameters(Property p) {
    if (p == null) {
      p = new Property();
    }
    mode = p.getI("TREE_MODE", 0);
    int channel = p.getI("TREE_CHANNEL", 0);
    int leafOrientation = p.getI("TREE_LEAF_ORIENTATION", 0);
    information = p.getS("TREE_INFORMATION", "Ratio");
    threshold = p.getD("TREE_THRESHOLD", Double.NaN);
    linkage = p.getI("TREE_LINKAGE", 0);     // single linkage
    // The occurrence range defaults to 0 through Double.MAX_VALUE.
    occurence = p.getRange("TREE_MIN_OCCURENCE", "TREE_MAX_OCCURENCE", 0, Double.MAX_VALUE);
    outlier = p.getB("TREE_OUTLIERS", false);
    orientation = p.getI("TREE_ORIENTATION", 0);
    // TREE_LUT falls back to SCALE_LUT and then to empty; the value "default" is stored as an
    // empty string.
    String lut = p.getS("TREE_LUT", p.getS("SCALE_LUT", ""));
    this.lut = "default".equals(lut) ? "" : lut;
    stat = p.getI("TREE_STAT", 0);
    // Zero or negative becomes 16, which ShapeSection.getStat reads as median with quartile
    // bounds.
    stat = (stat > 0) ? stat : 16;
    seedPath = p.getS("TREE_SEED_PATH", "");
    // The NaN default, zero or a negative threshold all leave thresholding off.
    thresholdActive = !Double.isNaN(threshold) && threshold > 0;
    // channel and leafOrientation are kept only inside the DrawingOption, while mode is also
    // stored in its own field.
    drawing = new DrawingOption(mode, channel, leafOrientation);
  }

  public double getThreshold() {
    return threshold;
  }

  public void setThreshold(double threshold) {
    this.threshold = threshold;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public int getOrientation() {
    return orientation;
  }

  public void setInformation(String information) {
    this.information = information;
  }

  public String getInformation() {
    return information;
  }

  public void setOutlier(boolean outlier) {
    this.outlier = outlier;
  }

  public boolean getOutlier() {
    return outlier;
  }

  public AbstractLinkage getLinkage(TreeCluster[] cluster) {
    switch (linkage) {
      case 1:
        return new CompleteLinkage(this, cluster);
      case 2:
        return new UPGMALinkage(this, cluster);
      case 3:
        return new UPGMCLinkage(this, cluster);
      case 4:
        return new WardLinkage(this, cluster);
      default:
        return new SingleLinkage(this, cluster);
    }
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public DrawingOption getDrawingOptions() {
    return drawing;
  }

  public int getStat() {
    return stat;
  }

  public void setStat(int stat) {
    this.stat = stat;
  }

  public Range getOccurence() {
    return occurence;
  }

  public void setOccurence(Range occurence) {
    this.occurence = occurence;
  }

  public void setLut(String lut) {
    this.lut = lut;
  }

  public String getLut() {
    return lut;
  }

  public String getSeedPath() {
    return seedPath;
  }

  public boolean isThresholdActive() {
    return thresholdActive;
  }
}
