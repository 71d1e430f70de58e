/*
 * Complete linkage update: the merged cluster lies as far from k as the farther of the two, so
 * distances 2 and 5 give 5.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.TreeParameters;

/**
 * Complete linkage: clusters are as close as their farthest items.
 */
public class CompleteLinkage extends AbstractLinkage {

  public CompleteLinkage(TreeParameters parameters, TreeCluster[] clusters) {
    super(parameters, clusters);
  }

  @Override
  protected double getDistance(double dki, double dkj, double dij, int ni, int nj, int nk) {
    return Math.max(dki, dkj);
  }
}
