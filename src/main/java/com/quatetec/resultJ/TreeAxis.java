/*
 * Extends a grid axis with two bands between the tick labels and the axis label: one draws each
 * key as its Scorable shape, the other draws a clustering tree over the keys. reserveSpace asks
 * the plot for room for both bands. draw spends that room in a fixed order, ticks, then items,
 * then the tree, then the label, moving a cursor outward from the data area. Band depths are
 * fractions of the plot area along the axis' depth direction, and both bands need a tree set by
 * addTree. The tree's kept clusters map by index to key positions, and drawNode places each merge
 * recursively by its score.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.clustering.AbstractTree;
import com.quatetec.resultJ.clustering.TreeCluster;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.text.TextUtils;
import org.jfree.chart.ui.RectangleEdge;

/**
 * Grid axis that draws, between its tick labels and its label, the items of its Scorable keys and
 * the clustering tree of its keys. The depths of both are ratios of the plot area.
 */
public class TreeAxis extends GridAxis {

  /**
   * Depth of the tree band as a fraction of the plot area; zero, the default, reserves no tree
   * band.
   */
  private double annotationRatio;
  /**
   * Depth of the item band as a fraction of the plot area; zero, the default, reserves no item
   * band.
   */
  private double drawableTickRatio;
  private AbstractTree tree;
  /**
   * This is the default renderer until setRenderer is called; GridChartScaled replaces it with one
   * built from the chart parameters.
   */
  private TreeRenderer renderer = new TreeRenderer();
  private static final long serialVersionUID = 1L;

  public TreeAxis(String title) {
    super(title);
  }

  public void setAnnotationRatio(double annotationRatio) {
    this.annotationRatio = annotationRatio;
  }

  public void setDrawableTickRatio(double drawableTickRatio) {
    this.drawableTickRatio = drawableTickRatio;
  }

  public void setRenderer(TreeRenderer renderer) {
    this.renderer = renderer;
  }

  public TreeRenderer getRenderer() {
    return renderer;
  }

  /**
   * The tree's kept clusters must be the axis keys, in the same order.
   */
  public void addTree(AbstractTree tree, Plot plot) {
    // Setting the tree changes both bands, because the item band also needs a tree. The change
    // event makes the chart lay out and draw again.
    this.tree = tree;
    fireChangeEvent();
  }

  private double getDepth(Rectangle2D area, RectangleEdge edge, double ratio) {
    // Top and bottom axes use the area's height, left and right axes its width: ratio 0.1 on a
    // bottom axis over an area 400 px high gives 40 px.
    return ratio * (RectangleEdge.isTopOrBottom(edge) ? area.getHeight() : area.getWidth());
  }

  private double getItemDepth(Rectangle2D area, RectangleEdge edge) {
    // Items need a tree because drawItems reads its drawing options. The loop stops at the first
    // key that is not Scorable, and no keys means no band.
    boolean drawable = tree != null && renderer.isShapeActive();
    for (int i = 0; drawable && i < keys.length; i++) {
      drawable = keys[i] instanceof Scorable;
    }
    return drawable && keys.length > 0 ? getDepth(area, edge, drawableTickRatio) : 0;
  }

  private double getTreeDepth(Rectangle2D area, RectangleEdge edge) {
    // drawTree starts at the root, so a tree without a root gets no band.
    return tree != null && tree.getRoot() != null ? getDepth(area, edge, annotationRatio) : 0;
  }

  @Override
  public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea,
      RectangleEdge edge, AxisSpace space) {
    // Both bands are added on the axis' edge only when the axis is visible, which matches draw,
    // since draw skips them otherwise.
    space = super.reserveSpace(g2, plot, plotArea, edge, space);
    if (isVisible()) {
      space.add(getItemDepth(plotArea, edge) + getTreeDepth(plotArea, edge), edge);
    }
    return space;
  }

  @Override
  public AxisState draw(Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea,
      RectangleEdge edge, PlotRenderingInfo plotState) {
    if (!isVisible()) {
      return super.draw(g2, cursor, plotArea, dataArea, edge, plotState);
    }
    // Ticks are drawn first; the state's cursor then sits just past the tick labels, where the
    // item band starts.
    AxisState state = drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
    double items = getItemDepth(plotArea, edge);
    double trees = getTreeDepth(plotArea, edge);
    if (items > 0) {
      drawItems(g2, state.getCursor(), items, dataArea, edge);
    }
    if (trees > 0) {
      // The tree starts past the item band; with no items, items is 0 and the tree begins at the
      // tick labels.
      drawTree(g2, move(state.getCursor(), items, edge), trees, dataArea, edge);
    }
    // The cursor skips both bands even when one is empty, so the label lands past them.
    state.moveCursor(items + trees, edge);
    state = drawLabel(getLabel(), g2, plotArea, dataArea, edge, state);
    createAndAddEntity(cursor, state, dataArea, edge, plotState);
    return state;
  }

  private static double move(double cursor, double depth, RectangleEdge edge) {
    // Top and left axes grow toward smaller coordinates, bottom and right toward larger ones:
    // cursor 300 moved by 40 gives 340 at the bottom and 260 at the top.
    return edge == RectangleEdge.TOP || edge == RectangleEdge.LEFT ? cursor - depth
        : cursor + depth;
  }

  /**
   * The point at position p along the axis and at depth d from the cursor.
   */
  private static Point2D getPoint(double p, double cursor, double d, RectangleEdge edge) {
    // On a top or bottom axis p is x and the depth gives y; on a side axis the two swap.
    double c = move(cursor, d, edge);
    return RectangleEdge.isTopOrBottom(edge) ? new Point2D.Double(p, c)
        : new Point2D.Double(c, p);
  }

  private void drawItems(Graphics2D g2, double cursor, double depth, Rectangle2D dataArea,
      RectangleEdge edge) {
    // Every key is drawn with the same paint and stroke. Each key is cast to Scorable, which
    // getItemDepth checked before this method can run.
    g2.setPaint(renderer.getShapeColor());
    g2.setStroke(renderer.getShapeStroke());
    for (int i = 0; i < keys.length; i++) {
      // Each key gets 0.9 of a unit around its index along the axis and 5% to 95% of the band's
      // depth: a 40 px band places it from 2 to 38 px past the cursor.
      double p0 = valueToJava2D(i - 0.45, dataArea, edge);
      double p1 = valueToJava2D(i + 0.45, dataArea, edge);
      Rectangle2D rect = new Rectangle2D.Double();
      rect.setFrameFromDiagonal(getPoint(p0, cursor, depth * 0.05, edge),
          getPoint(p1, cursor, depth * 0.95, edge));
      ((Scorable) keys[i]).draw(g2, rect, renderer.getShapeScale(), renderer.getColorScale(),
          tree.getSettings().getDrawingOptions());
    }
  }

  /**
   * The kept clusters sit at their key index, with their info beside them; each merge is drawn
   * at a depth in proportion to its score, the root score past the root.
   */
  private void drawTree(Graphics2D g2, double cursor, double depth, Rectangle2D dataArea,
      RectangleEdge edge) {
    // Maps each kept cluster to its index among the tree's items, which is the axis position
    // drawNode gives it; this must match the key order, as addTree requires.
    HashMap<TreeCluster, Integer> leaves = new HashMap<TreeCluster, Integer>();
    TreeCluster[] clusters = tree.getItems();
    for (int i = 0; i < clusters.length; i++) {
      leaves.put(clusters[i], i);
    }
    double info = renderer.getInfoSize(tree, g2, edge);
    double root = renderer.getRootSize(tree, g2, edge);
    // The room left for branches after the info text and the root score, at least 1 px: depth 100
    // with info 20 and root 15 leaves 65.
    double length = Math.max(depth - info - root, 1);
    // A root score of zero or less is taken as 1, so length / max stays finite. With root score 2
    // and length 65, each score unit is 32.5 px and the root merge sits at info + length.
    double max = tree.getRoot().getScore() > 0 ? tree.getRoot().getScore() : 1;
    if (renderer.isInfoActive()) {
      g2.setFont(renderer.getInfoFont());
      g2.setPaint(renderer.getInfoColor());
      for (int i = 0; i < clusters.length; i++) {
        // Info text sits at depth 0 at each item's index, anchored so it faces outward.
        Point2D point = getPoint(valueToJava2D(i, dataArea, edge), cursor, 0, edge);
        TextUtils.drawAlignedString(clusters[i].getInfo(tree.getSettings().getInformation()), g2,
            (float) point.getX(), (float) point.getY(), getOutwardAnchor(edge));
      }
    }
    g2.setPaint(renderer.getTreeColor());
    g2.setStroke(renderer.getTreeStroke());
    // Branches start at depth info, past the info text.
    double p = drawNode(g2, tree.getRoot(), leaves, cursor, info, length / max, dataArea, edge);
    // NaN means no kept cluster lies under the root, so there is no position to write its score
    // at.
    if (renderer.isScoreActive() && !Double.isNaN(p)) {
      g2.setFont(renderer.getScoreFont());
      g2.setPaint(renderer.getScoreColor());
      // The score is written at the root's position, at the full depth of the branches.
      Point2D point = getPoint(p, cursor, info + length, edge);
      TextUtils.drawAlignedString(tree.getRoot().getScoreText(), g2, (float) point.getX(),
          (float) point.getY(), getOutwardAnchor(edge));
    }
  }

  /**
   * Draws the branches under node and returns its position along the axis, NaN when no kept
   * cluster is under it.
   */
  private double drawNode(Graphics2D g2, TreeCluster node, HashMap<TreeCluster, Integer> leaves,
      double cursor, double base, double scale, Rectangle2D dataArea, RectangleEdge edge) {
    Integer index = leaves.get(node);
    // A kept cluster ends the descent, so its own children are not drawn.
    if (index != null) {
      return valueToJava2D(index, dataArea, edge);
    }
    // With base 20 and scale 32.5, a node of score 1 joins its children at depth 52.5.
    double d = base + node.getScore() * scale;
    double sum = 0;
    int n = 0;
    double first = Double.NaN;
    for (TreeCluster child : node.getChildren()) {
      double p = drawNode(g2, child, leaves, cursor, base, scale, dataArea, edge);
      if (!Double.isNaN(p)) {
        // A kept child's line starts at base; an inner child's line starts at its own merge depth.
        double dc = leaves.containsKey(child) ? base : base + child.getScore() * scale;
        g2.draw(new Line2D.Double(getPoint(p, cursor, dc, edge), getPoint(p, cursor, d, edge)));
        if (n > 0) {
          // Each crossbar runs from the first placed child to this one, so together they span all
          // the children. Leaves at 100 and 140 get a bar at depth 52.5, and the node returns 120.
          g2.draw(new Line2D.Double(getPoint(first, cursor, d, edge), getPoint(p, cursor, d, edge)));
        }
        first = n == 0 ? p : first;
        sum += p;
        n++;
      }
    }
    // Returns the mean position of the placed children; children with nothing kept under them are
    // left out.
    return n > 0 ? sum / n : Double.NaN;
  }
}
