/*
 * Read-only view of a clustering tree: its root, every node, and its settings.
 */
package com.quatetec.resultJ.clustering;

import com.quatetec.resultJ.TreeParameters;

/**
 * A clustering tree as drawn beside an axis.
 */
public interface Tree {

  TreeCluster getRoot();

  /**
   * Every node of the tree, the root first.
   */
  TreeCluster[] toArray();

  TreeParameters getSettings();
}
