/*
 * Builds a tree over its items and picks the clusters to keep. updateParameters wraps each item in
 * a leaf and lets the linkage from the parameters merge the leaves into a root. cut then walks the
 * tree top down, stopping at leaves or, with the threshold on, at the first node scored at or
 * below it. Each stop node is marked with its share of all items, and kept merged nodes get an
 * averaged item. setRatio later adds per-series shares to the kept clusters.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.Ratio;
import com.quatetec.resultJ.Score;
import com.quatetec.resultJ.Scorable;
import com.quatetec.resultJ.TreeParameters;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hierarchical clustering of Scorable items by their scores, with the linkage of the parameters.
 * With an active threshold, the tree is cut at that score and each branch below it is one cluster;
 * otherwise each item is one. Only the clusters whose item count is in the occurrence range are
 * kept, in tree order.
 */
public class AbstractTree implements Tree, Serializable {

  /**
   * Fixed for the life of the tree; every rebuild starts again from these items.
   */
  private final Scorable[] items;
  private TreeParameters parameters;
  private TreeCluster root;
  private TreeCluster[] clusters;
  private static final long serialVersionUID = 1L;

  public AbstractTree(Scorable[] items) {
    this(items, new TreeParameters());
  }

  public AbstractTree(Scorable[] items, TreeParameters parameters) {
    this.items = items;
    updateParameters(parameters);
  }

  /**
   * Builds the tree again from the same items with the given parameters.
   */
  public void updateParameters(TreeParameters parameters) {
    this.parameters = parameters;
    // New leaves on each call, so flags and items set by an earlier cut do not carry over.
    TreeCluster[] leaves = new TreeCluster[items.length];
    for (int i = 0; i < items.length; i++) {
      leaves[i] = new TreeCluster(items[i]);
    }
    root = parameters.getLinkage(leaves).getRoot();
    ArrayList<TreeCluster> list = new ArrayList<TreeCluster>();
    if (root != null) {
      cut(root, list);
    }
    clusters = list.toArray(new TreeCluster[0]);
  }

  private void cut(TreeCluster node, ArrayList<TreeCluster> list) {
    // Example: threshold 0.5 stops at a node scored 0.3 and keeps its whole branch as one cluster,
    // while a node scored 0.8 is split into its children.
    if (node.isLeaf() || (parameters.isThresholdActive() && node.getScore() <= parameters.threshold)) {
      boolean active = parameters.occurence.contains(node.size());
      // Set on every stop node, kept or not, with its item count over all items.
      node.setActive(active, new Ratio(node.size(), items.length));
      if (active) {
        if (!node.isLeaf()) {
          // Leaves keep their own item; only a merged node gets the average of its leaf items.
          node.setItem(getAverageItem(node.getLeafItems()));
        }
        list.add(node);
      }
    } else {
      for (TreeCluster child : node.getChildren()) {
        cut(child, list);
      }
    }
  }

  /**
   * The items are turned like the first one before their statistic (TreeParameters.stat) is taken.
   */
  private Scorable getAverageItem(Scorable[] members) {
    Scorable first = members[0];
    Scorable[] oriented = new Scorable[members.length];
    for (int i = 0; i < members.length; i++) {
      // Each member is oriented against the first by the score in the tree's mode, so the first
      // member is scored against itself.
      Score score = first.getScore(parameters.mode, members[i]);
      oriented[i] = members[i].getItem(score);
    }
    return first.getItem(parameters.stat, oriented);
  }

  /**
   * Sets on each cluster the ratio of the items of each series that it holds, in the order of
   * series.
   */
  public void setRatio(Object[] series) {
    // Totals come from all items, so each ratio is a cluster's share of its series across the
    // whole tree.
    int[] totals = count(items, series);
    for (TreeCluster cluster : clusters) {
      int[] counts = count(cluster.getLeafItems(), series);
      Ratio[] ratios = new Ratio[series.length];
      for (int j = 0; j < series.length; j++) {
        ratios[j] = new Ratio(counts[j], totals[j]);
      }
      cluster.setRatios(ratios);
    }
  }

  private static int[] count(Scorable[] list, Object[] series) {
    int[] counts = new int[series.length];
    for (Scorable item : list) {
      for (int j = 0; j < series.length; j++) {
        // Null series entries never match; an item counts once for every entry equal to its
        // series.
        if (series[j] != null && series[j].equals(item.getSeries())) {
          counts[j]++;
        }
      }
    }
    return counts;
  }

  /**
   * The clusters kept, in tree order.
   */
  public TreeCluster[] getItems() {
    return clusters;
  }

  /**
   * The item of each cluster kept, in tree order.
   */
  public Scorable[] getScorableItems() {
    Scorable[] list = new Scorable[clusters.length];
    for (int i = 0; i < clusters.length; i++) {
      list[i] = clusters[i].getItem();
    }
    return list;
  }

  @Override
  public TreeCluster getRoot() {
    return root;
  }

  @Override
  public TreeCluster[] toArray() {
    // Preorder: each node comes before its children, and each child's subtree is listed in turn.
    ArrayList<TreeCluster> list = new ArrayList<TreeCluster>();
    if (root != null) {
      addNodes(root, list);
    }
    return list.toArray(new TreeCluster[0]);
  }

  private static void addNodes(TreeCluster node, ArrayList<TreeCluster> list) {
    list.add(node);
    for (TreeCluster child : node.getChildren()) {
      addNodes(child, list);
    }
  }

  @Override
  public TreeParameters getSettings() {
    return parameters;
  }
}
