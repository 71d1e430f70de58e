/*
 * Grid dataset whose domain and range axes are tree axes carrying clustering trees. Trees must be
 * stored with the setters before the axes are set, because setDomainAxis and setRangeAxis attach
 * whatever tree is stored at that moment, together with the plot.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.clustering.AbstractTree;

public class ScaleTreeGridDataset extends ScaleGridDataset {

  private AbstractTree domainAxisTree;
  private AbstractTree rangeAxisTree;

  public ScaleTreeGridDataset(ListOfScaleAxis axes) {
    super(axes);
  }

  public void setDomainAxisTree(AbstractTree tree) {
    domainAxisTree = tree;
  }

  public AbstractTree getDomainAxisTree() {
    return domainAxisTree;
  }

  public void setRangeAxisTree(AbstractTree tree) {
    rangeAxisTree = tree;
  }

  public AbstractTree getRangeAxisTree() {
    return rangeAxisTree;
  }

  @Override
  public GridAxis createDomainAxis(String title) {
    // Both factories apply the same annotation and tick ratios, so change them together.
    TreeAxis treeAxis = new TreeAxis(title);

    treeAxis.setAnnotationRatio(0.15);
    treeAxis.setDrawableTickRatio(0.2);
    return treeAxis;
  }

  @Override
  public GridAxis createRangeAxis(String title) {
    TreeAxis treeAxis = new TreeAxis(title);

    treeAxis.setAnnotationRatio(0.15);
    treeAxis.setDrawableTickRatio(0.2);
    return treeAxis;
  }

  @Override
  public void setDomainAxis(GridAxis axis) {
    // Axes that are not tree axes are ignored here.
    if (axis instanceof TreeAxis) {
      ((TreeAxis) axis).addTree(domainAxisTree, getPlot());
    }
  }

  @Override
  public void setRangeAxis(GridAxis axis) {
    if (axis instanceof TreeAxis) {
      ((TreeAxis) axis).addTree(rangeAxisTree, getPlot());
    }
  }

}
