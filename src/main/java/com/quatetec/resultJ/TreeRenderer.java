/*
 * Holds the drawing style of a tree plot, namely fonts, colours, stroke widths, visibility flags
 * and layout ratios, loaded from a Property with defaults and written back by setTo. Setters for
 * style values notify registered listeners through fireChangeEvent, while the visibility and scale
 * setters change state silently. getRootSize and getInfoSize measure the room that score and info
 * text need along one edge of the plot. The listener list is transient and created on first use,
 * so a deserialized renderer starts with no listeners.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.clustering.Tree;
import com.quatetec.resultJ.clustering.TreeCluster;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.ArrayList;

import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.event.RendererChangeListener;
import org.jfree.chart.ui.RectangleEdge;

public class TreeRenderer implements Serializable {

  /**
   * Null means no listeners; fireChangeEvent and removeChangeListener both accept that.
   */
  private transient ArrayList<RendererChangeListener> changeListeners;
  private Font scoreFont;
  private Color scoreColor;
  private Color treeColor;
  private float treeStroke;
  private Font infoFont;
  private Color infoColor;
  private float shapeStroke;
  private Color shapeColor;
  private Font indexFont;
  private float treeShapeRatio;
  private float treeAnnotationRatio;
  private boolean isShapeActive, isInfoActive, isAnnotationActive, isIndexActive;
  private Scale2D shapeScale;
  private Scale colorScale;

  public TreeRenderer() {
    this(null);
  }

  public TreeRenderer(Property p) {
    this(p, 0.3);
  }

  public TreeRenderer(Property p, double defaultTreeShapeRatio) {
    if (p == null) {
      p = new Property();
    }
    scoreFont = (Font) p.get("TREE_SCORE_FONT", new Font("Tahoma", Font.PLAIN, 8));
    scoreColor = p.getC("TREE_SCORE_COLOR", Color.GRAY);
    infoFont = (Font) p.get("TREE_INFO_FONT", new Font("Tahoma", Font.PLAIN, 8));
    infoColor = p.getC("TREE_INFO_COLOR", Color.BLACK);
    treeColor = p.getC("TREE_COLOR", Color.GRAY);
    // A width of 0 makes BasicStroke draw the thinnest line it can.
    treeStroke = p.getF("TREE_STROKE_WIDTH", 0);
    treeShapeRatio = (float) p.getD("TREE_SHAPE_RATIO", defaultTreeShapeRatio);
    treeAnnotationRatio = (float) p.getD("TREE_ANNOTATION_RATIO", 0.3);
    isShapeActive = p.getB("TREE_SHAPE_ACTIVE", true);
    shapeScale = new Scale2D();
    shapeStroke = p.getF("TREE_SHAPE_STROKE_WIDTH", 1.5f);
    shapeColor = p.getC("TREE_SHAPE_COLOR", Color.DARK_GRAY);
    // The info, annotation and index flags ignore the Property and are not written by setTo, so
    // they reset on every load.
    isInfoActive = true;
    isAnnotationActive = true;
    isIndexActive = false;
    indexFont = (Font) p.get("TREE_INDEX_FONT", new Font("Tahoma", Font.BOLD, 10));
 }

  /**
   * Writes each Property-loaded value back under the same key, so a renderer built from p restores
   * them; the stored shape ratio is the raw field, not the value getTreeShapeRatio returns.
   */
  public void setTo(Property p) {
    p.set("TREE_SCORE_FONT", scoreFont);
    p.set("TREE_SCORE_COLOR", scoreColor);
    p.set("TREE_INFO_FONT", infoFont);
    p.set("TREE_INFO_COLOR", infoColor);
    p.set("TREE_COLOR", treeColor);
    p.set("TREE_STROKE_WIDTH", treeStroke);
    p.set("TREE_SHAPE_RATIO", treeShapeRatio);
    p.set("TREE_SHAPE_ACTIVE", isShapeActive);
    p.set("TREE_SHAPE_STROKE_WIDTH", shapeStroke);
    p.set("TREE_SHAPE_COLOR", shapeColor);
    p.set("TREE_INDEX_FONT", indexFont);
    p.set("TREE_ANNOTATION_RATIO", treeAnnotationRatio);
  }

  public Font getScoreFont() {
    return scoreFont;
  }

  public void setScoreFont(Font scoreFont) {
    this.scoreFont = scoreFont;
    fireChangeEvent();
  }

  public Color getScoreColor() {
    return scoreColor;
  }

  public void setScoreColor(Color scoreColor) {
    this.scoreColor = scoreColor;
    fireChangeEvent();
  }

  public Font getInfoFont() {
    return infoFont;
  }

  public void setInfoFont(Font infoFont) {
    this.infoFont = infoFont;
    fireChangeEvent();
  }

  public Color getInfoColor() {
    return infoColor;
  }

  public void setInfoColor(Color infoColor) {
    this.infoColor = infoColor;
    fireChangeEvent();
  }

  public Color getTreeColor() {
    return treeColor;
  }

  public void setTreeColor(Color treeColor) {
    this.treeColor = treeColor;
    fireChangeEvent();
  }

  public Color getShapeColor() {
    return shapeColor;
  }

  public void setShapeColor(Color shapeColor) {
    this.shapeColor = shapeColor;
    fireChangeEvent();
  }

  public float getTreeStrokeWidth() {
    return treeStroke;
  }

  public void setTreeStrokeWidth(float treeStroke) {
    this.treeStroke = treeStroke;
    fireChangeEvent();
  }

  public void setShapeStrokeWidth(float shapeStroke) {
    this.shapeStroke = shapeStroke;
    fireChangeEvent();
  }

  /**
   * Builds a new stroke each call from the current width.
   */
  public Stroke getTreeStroke() {
    return new BasicStroke(this.treeStroke);
  }

  public Stroke getShapeStroke() {
    return new BasicStroke(this.shapeStroke);
  }

  public float getShapeStrokeWidth() {
    return this.shapeStroke;
  }

  /**
   * There is no separate score flag: a missing font or colour, or the RJ.TRANSPARENT colour, turns
   * the score off.
   */
  public boolean isScoreActive() {
    return scoreFont != null
        && scoreColor != null
        && !scoreColor.equals(RJ.TRANSPARENT);
  }

  /**
   * Returns the flag alone, whereas isInfoActive also requires a usable font and a non-transparent
   * colour.
   */
  public boolean isInfoVisible() {
    return isInfoActive;
  }

  public boolean isInfoActive() {
    return isInfoActive
        && infoFont != null
        && infoColor != null
        && !infoColor.equals(RJ.TRANSPARENT);
  }

  public void setInfoActive(boolean visible) {
    this.isInfoActive = visible;
  }

  public boolean isShapeActive() {
    return isShapeActive;
  }

  public void setShapeActive(boolean visible) {
    this.isShapeActive = visible;
  }

  public boolean isAnnotationActive() {
    return isAnnotationActive;
  }

  public void setAnnotationActive(boolean visible) {
    this.isAnnotationActive = visible;
  }

  public boolean isIndexActive() {
    return isIndexActive;
  }

  public void setIndexActive(boolean visible) {
    this.isIndexActive = visible;
  }

  public Font getIndexFont() {
    return indexFont;
  }

  /**
   * With shapes off, 1 is returned but the stored ratio is kept for when shapes return.
   */
  public float getTreeShapeRatio() {
    return isShapeActive ? treeShapeRatio : 1;
  }

  public void setTreeShapeRatio(double treeShapeRatio) {
    this.treeShapeRatio = (float) Geometry.toRatio(treeShapeRatio);
    fireChangeEvent();
  }

  public float getTreeAnnotationRatio() {
    return treeAnnotationRatio;
  }

  public void setTreeAnnotationRatio(double treeAnnotationRatio) {
    this.treeAnnotationRatio = (float) Geometry.toRatio(treeAnnotationRatio);
    fireChangeEvent();
  }

  /**
   * Stays 2 when the score is off, the tree or root is missing, or the edge is neither side nor
   * top/bottom. On the left or right it is 1.2 times the root score text width, so 50 pixels give
   * 60; on the top or bottom it is 1.2 times the font size, so 8 gives 9. The caller's font is
   * restored after measuring.
   */
  public int getRootSize(Tree tree, Graphics g, RectangleEdge edge) {
    int size = 2;
    if (isScoreActive()) {
      if (edge == RectangleEdge.LEFT || edge == RectangleEdge.RIGHT) {
        Font fontBackup = g.getFont();
        g.setFont(scoreFont);
        if (tree != null) {
          TreeCluster root = tree.getRoot();
          if (root != null) {
            size = (int) (g.getFontMetrics().stringWidth(root.getScoreText()) * 1.2);
          }
        }
        g.setFont(fontBackup);
      } else if (edge == RectangleEdge.TOP || edge == RectangleEdge.BOTTOM) {
        size = (int) (scoreFont.getSize() * 1.2);
      }
    }
    return size;
  }

  /**
   * On the left or right it is the widest info text among the active leaf nodes, using the tree
   * settings' information key; on the top or bottom it is 1.2 times the info font size. It stays 0
   * when info is inactive or there is no tree.
   */
  public int getInfoSize(Tree tree, Graphics g, RectangleEdge edge) {
    int size = 0;
    if (isInfoActive()) {
      if (edge == RectangleEdge.LEFT || edge == RectangleEdge.RIGHT) {
        Font fontBackup = g.getFont();
        g.setFont(infoFont);
        if (tree != null) {
          size = 0;
          for (TreeCluster cluster : tree.toArray()) {
            if (cluster != null && cluster.isActiveLeafNode()) {
              size = Math.max(size, g.getFontMetrics().stringWidth(cluster.getInfo(tree.getSettings().getInformation())));
            }
          }
        }
        g.setFont(fontBackup);
      } else if (edge == RectangleEdge.TOP || edge == RectangleEdge.BOTTOM) {
        size = (int) (infoFont.getSize() * 1.2);
      }
    }
    return size;
  }

  public void setShapeScale(Scale2D scale) {
    shapeScale = scale;
  }

  public Scale2D getShapeScale() {
    return shapeScale;
  }

  public void setColorScale(Scale scale) {
    colorScale = scale;
  }

  public Scale getColorScale() {
    return colorScale;
  }

  /**
   * The same listener can be added twice and is then notified twice; remove drops one occurrence.
   */
  public void addChangeListener(RendererChangeListener rendererChangeListener) {
    if (this.changeListeners == null) {
      this.changeListeners = new ArrayList<>();
    }
    changeListeners.add(rendererChangeListener);
  }

  public void removeChangeListener(RendererChangeListener rendererChangeListener) {
    if (this.changeListeners != null) {
      changeListeners.remove(rendererChangeListener);
    }
  }

  /**
   * Calls listeners in the order they were added, on the calling thread, iterating the list
   * directly, so a listener must not add or remove listeners from inside rendererChanged.
   */
  protected void fireChangeEvent() {
    if (this.changeListeners != null) {
      RendererChangeEvent event = new RendererChangeEvent(this);
      for (RendererChangeListener listener : this.changeListeners) {
        listener.rendererChanged(event);
      }
    }
  }
}
