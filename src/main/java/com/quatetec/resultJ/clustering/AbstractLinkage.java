/*
 * Runs agglomerative clustering on a fixed set of tree nodes. The constructor fills a symmetric
 * matrix of pairwise item scores, and getRoot repeatedly joins the closest live pair, asking the
 * subclass's getDistance for the merged cluster's new row and column. A merged cluster reuses the
 * lower slot and the higher slot is cleared, so the matrix never grows.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.TreeParameters;

import java.io.Serializable;

/**
 * Agglomerative clustering over the scores of the items: the two closest clusters are merged until
 * one is left, and the distances to the merged cluster follow the Lance-Williams update of the
 * linkage.
 */
public abstract class AbstractLinkage implements Serializable {

  /**
   * A copy of the caller's array, since getRoot nulls and replaces slots in it.
   */
  protected final TreeCluster[] clusters;
  protected final double[][] distances;
  private static final long serialVersionUID = 1L;

  public AbstractLinkage(TreeParameters parameters, TreeCluster[] clusters) {
    this.clusters = clusters.clone();
    int n = clusters.length;
    distances = new double[n][n];
    double max = 0;
    for (int i = 0; i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        distances[i][j] = clusters[i].getItem().getScore(parameters.mode, clusters[j].getItem()).score;
        // NaN scores are skipped for the maximum; if every score is NaN the maximum stays 0.
        max = Double.isNaN(distances[i][j]) ? max : Math.max(max, distances[i][j]);
      }
    }
    // Items that cannot be scored are as far as the farthest ones.
    for (int i = 0; i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        distances[i][j] = distances[j][i] = Double.isNaN(distances[i][j]) ? max : distances[i][j];
      }
    }
  }

  /**
   * The distance from cluster k to the union of clusters i and j, of ni, nj and nk items.
   */
  protected abstract double getDistance(double dki, double dkj, double dij, int ni, int nj, int nk);

  /**
   * Merges the closest pair until one cluster is left, and returns it (null without items). The
   * merged cluster takes the lower slot, so the root ends in slot 0.
   */
  public TreeCluster getRoot() {
    int n = clusters.length;
    // n - 1 merges leave one live slot; a single item returns itself and an empty set returns
    // null.
    for (int step = 1; step < n; step++) {
      int a = -1, b = -1;
      double min = Double.POSITIVE_INFINITY;
      for (int i = 0; i < n; i++) {
        for (int j = i + 1; clusters[i] != null && j < n; j++) {
          // Strict less-than keeps the first closest pair found when distances tie.
          if (clusters[j] != null && distances[i][j] < min) {
            min = distances[i][j];
            a = i;
            b = j;
          }
        }
      }
      int na = clusters[a].size();
      int nb = clusters[b].size();
      for (int k = 0; k < n; k++) {
        if (clusters[k] != null && k != a && k != b) {
          // Row a is rewritten from the old rows a and b, with the sizes from before the merge,
          // before slot a is replaced.
          distances[a][k] = distances[k][a] = getDistance(distances[k][a], distances[k][b], min,
              na, nb, clusters[k].size());
        }
      }
      clusters[a] = new TreeCluster(clusters[a], clusters[b], min);
      clusters[b] = null;
    }
    return n > 0 ? clusters[0] : null;
  }
}
