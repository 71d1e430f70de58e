/*
 * Single linkage update: the merged cluster lies as near to k as the nearer of the two, so 2 and 5
 * give 2.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.TreeParameters;

/**
 * Single linkage: clusters are as close as their closest items.
 */
public class SingleLinkage extends AbstractLinkage {

  public SingleLinkage(TreeParameters parameters, TreeCluster[] clusters) {
    super(parameters, clusters);
  }

  @Override
  protected double getDistance(double dki, double dkj, double dij, int ni, int nj, int nk) {
    return Math.min(dki, dkj);
  }
}
