/*
 * Size-weighted mean of the two old distances: ni 1 at 2 and nj 3 at 6 give (2 + 18) / 4 = 5.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.TreeParameters;

/**
 * UPGMA (average) linkage: the mean distance between the items of the two clusters.
 */
public class UPGMALinkage extends AbstractLinkage {

  public UPGMALinkage(TreeParameters parameters, TreeCluster[] clusters) {
    super(parameters, clusters);
  }

  @Override
  protected double getDistance(double dki, double dkj, double dij, int ni, int nj, int nk) {
    return (ni * dki + nj * dkj) / (ni + nj);
  }
}
