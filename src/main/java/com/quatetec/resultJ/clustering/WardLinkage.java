/*
 * Ward update weighted by all three sizes: ni = nj = nk = 1, dki 2, dkj 4, dij 2 give (4 + 8 - 2)
 * / 3 ≈ 3.33.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.TreeParameters;

/**
 * Ward linkage: the increase of the within-cluster variance when the two clusters are merged.
 */
public class WardLinkage extends AbstractLinkage {

  public WardLinkage(TreeParameters parameters, TreeCluster[] clusters) {
    super(parameters, clusters);
  }

  @Override
  protected double getDistance(double dki, double dkj, double dij, int ni, int nj, int nk) {
    return ((ni + nk) * dki + (nj + nk) * dkj - nk * dij) / (ni + nj + nk);
  }
}
