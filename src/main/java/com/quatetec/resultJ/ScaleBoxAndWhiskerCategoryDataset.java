/*
 * Box-and-whisker dataset that also feeds value ranges to a shared list of scale axes. Each added
 * item is stored as in the parent. Items that carry Map2D objects then report the range of each
 * non-null map to the axis at the same index.
 */
package com.quatetec.resultJ;

import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

/**
 * Dataset represented by a BoxAndWhisker
 *
 */
public class ScaleBoxAndWhiskerCategoryDataset extends DefaultBoxAndWhiskerCategoryDataset implements ScaleDataset {

  protected final ListOfScaleAxis axes;

  public ScaleBoxAndWhiskerCategoryDataset(ListOfScaleAxis axes) {
    this.axes = axes;
  }

  @Override
  public ListOfScaleAxis getScaleAxes() {
    return axes;
  }

  @Override
  public void add(BoxAndWhiskerItem item, Comparable rowKey, Comparable columnKey) {
    // The parent add runs first, so the item is stored even when it carries no maps.
    super.add(item, rowKey, columnKey);
    if (item instanceof Map2DContainer) {
      Map2D[] maps2D = ((Map2DContainer) item).getMap2D();
      if (maps2D != null) {
        for (int index = 0; index < maps2D.length; index++) {
          if (maps2D[index] != null) {
            this.axes.updateDataRange(index, maps2D[index].getRange());
          }
        }
      }
    }
  }

}
