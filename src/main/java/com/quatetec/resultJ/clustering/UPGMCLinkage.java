/*
 * Weighted mean minus a term for the gap between the merged pair: ni = nj = 1, dki 2, dkj 4, dij 2
 * give 3 - 0.5 = 2.5.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.TreeParameters;

/**
 * UPGMC (centroid) linkage: the distance between the centroids of the two clusters.
 */
public class UPGMCLinkage extends AbstractLinkage {

  public UPGMCLinkage(TreeParameters parameters, TreeCluster[] clusters) {
    super(parameters, clusters);
  }

  @Override
  protected double getDistance(double dki, double dkj, double dij, int ni, int nj, int nk) {
    double n = ni + nj;
    return (ni * dki + nj * dkj) / n - ni * nj * dij / (n * n);
  }
}
