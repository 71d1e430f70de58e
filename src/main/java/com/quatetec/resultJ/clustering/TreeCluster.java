/*
 * A binary tree node for clustering. A leaf is built from one item with score 0 and size 1; a
 * merged node holds two children, the merge score and the summed size. The tree later marks kept
 * nodes with setActive and their share ratio, gives kept merged nodes an averaged item, and may
 * attach per-series ratios.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.RJ;
import com.quatetec.resultJ.Ratio;
import com.quatetec.resultJ.Scorable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A node of a clustering tree: a leaf holds one item, a merged node its two children and the score
 * at which they were merged. The active nodes are the clusters kept by the tree; their item is the
 * average of their leaves.
 */
public class TreeCluster implements Serializable {

  /**
   * Empty for a leaf and two nodes for a merge; isLeaf tests only this.
   */
  private final TreeCluster[] children;
  private final double score;
  /**
   * The leaf count below this node, summed once at construction.
   */
  private final int size;
  private Scorable item;
  private boolean active;
  private Ratio ratio;
  private Ratio[] ratios;
  private static final long serialVersionUID = 1L;

  public TreeCluster(Scorable item) {
    this.children = new TreeCluster[0];
    this.score = 0;
    this.size = 1;
    this.item = item;
  }

  public TreeCluster(TreeCluster first, TreeCluster second, double score) {
    this.children = new TreeCluster[]{first, second};
    this.score = score;
    // The item stays null here; a merged node has none until setItem is called.
    this.size = first.size + second.size;
  }

  public int size() {
    return size;
  }

  public double getScore() {
    return score;
  }

  public TreeCluster[] getChildren() {
    return children;
  }

  public boolean isLeaf() {
    return children.length == 0;
  }

  /**
   * The item of a leaf, or the average item of an active cluster (null until the tree sets it).
   */
  public Scorable getItem() {
    return item;
  }

  public void setItem(Scorable item) {
    this.item = item;
  }

  /**
   * The items of the leaves under this node, in tree order.
   */
  public Scorable[] getLeafItems() {
    ArrayList<Scorable> list = new ArrayList<Scorable>();
    addLeafItems(list);
    return list.toArray(new Scorable[0]);
  }

  /**
   * Depth first, first child before second, giving the same left-to-right order as the tree's
   * preorder.
   */
  private void addLeafItems(ArrayList<Scorable> list) {
    if (isLeaf()) {
      list.add(item);
    }
    for (TreeCluster child : children) {
      child.addLeafItems(list);
    }
  }

  public void setActive(boolean active, Ratio ratio) {
    this.active = active;
    this.ratio = ratio;
  }

  /**
   * True for the clusters kept by the tree, which are its leaves as drawn.
   */
  public boolean isActiveLeafNode() {
    return active;
  }

  public Ratio[] getRatios() {
    return ratios;
  }

  public void setRatios(Ratio[] ratios) {
    this.ratios = ratios;
  }

  public String getScoreText() {
    return RJ.d2s(score);
  }

  /**
   * The named measure of the share of all the tree's items in this cluster.
   */
  public String getInfo(String information) {
    // Empty text until setActive has given a ratio.
    return ratio != null ? RJ.d2s(ratio.getInfo(information)) : "";
  }
}
