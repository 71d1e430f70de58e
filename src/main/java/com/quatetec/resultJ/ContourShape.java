/*
 * Models a cell outline as a central axis with four thickness profiles, two sides and two poles,
 * plus a full length, a short length and one signed angle per axis point. Axes are built lazily
 * per mode from the short length: evenly spaced and straight for mode 0, bent by the stored angles
 * for mode 1. Outlines come from sheathing an axis with the section values. Static helpers reduce
 * many contours to one statistical contour, warping each one's image channels onto a shared
 * straightened outline. The class also maps polar coordinates onto the shape and draws it, and its
 * numeric value is the full length.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.value.NumericValue;
import com.quatetec.resultJ.value.PolarPolygonValue;
import com.quatetec.resultJ.value.ShapeValue;

import ij.ImagePlus;
import ij.gui.Roi;
import ij.process.Blitter;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Passes two axis modes and four orientations to the base class, and getItem and getSections
 * handle orientations 0 to 3.
 */
public class ContourShape extends ScorableShape implements Serializable, NumericValue {

  public static final int POLES_COUNT = 2;
  public static final int SIDES_COUNT = 2;
  public static final int POLES_ANGLE_COUNT = 4;
  /**
   * shortLength sets the axis length for every outline, while fullLength is only reported as the
   * numeric value and copied through statistics and reorientation.
   */
  private final float shortLength, fullLength;
  /**
   * Cache indexed by mode; getAxis fills a slot on first use and rebuilds it whenever it is null
   * or has no points.
   */
  private final DoublePolygon[] axes;
  /**
   * When no angularity is given, this becomes a zero-filled array with one entry per side wire.
   */
  private final double[] angularity;
  /**
   * Indexed by SIDE_1, SIDE_2, POLE_1 and POLE_2, and most methods here read all four slots
   * without null checks.
   */
  private final ShapeSection[] section;

  public static final int SECTION_COUNT = 4;
  public static final int SIDE_1 = 0;
  public static final int SIDE_2 = 1;
  public static final int POLE_1 = 2;
  public static final int POLE_2 = 3;
  public static final int CONTOURSHAPE_MODE_COUNT = 2;
  public static final int CONTOURSHAPE_ORIENTATION_COUNT = 4;
  /**
   * Number of values in the SIDE_1 section, which is also the point count of the mode 0 axis.
   */
  public final int sideWireCount;
  public final int poleWireCount;
  public static final int NB_POLE_INCREMENT = 10;
  public static final int NB_WIDTH_INCREMENT = 20;
  private static final long serialVersionUID = 1L;
  /**
   * Mutable: setProcessors and setShapeChannel replace it, and null means getChannelCount returns
   * 0 and drawing skips the image.
   */
  private ImShapeChannel channels;

  public ContourShape(float length, float shortLength, ShapeSection[] wires) {
    // A null angularity makes the main constructor fall back to zeros.
    this(length, shortLength, wires, (double[]) null);
  }

  public ContourShape(float length, float shortLength, ShapeSection[] wires, DoublePolygon polygon) {
    // Takes the angles from the polygon itself, and a null polygon yields null and so zeros.
    this(length, shortLength, wires, getAngularities(polygon));
  }

  public ContourShape(float length, float shortLength, ShapeSection[] wires, double[] angularity) {
    this(length, shortLength, wires, angularity, null);
  }

  public ContourShape(float length, float shortLength, ShapeSection[] wires,
      double[] angularity, ImShapeChannel channels) {

    // Order matters: sections must be assigned before the wire counts are read, and the side count
    // must exist before the default angularity array is sized from it.
    super(CONTOURSHAPE_MODE_COUNT, CONTOURSHAPE_ORIENTATION_COUNT);
    this.fullLength = length;
    this.shortLength = shortLength;
    this.section = wires;
    this.sideWireCount = getSideWireCount(section);
    this.poleWireCount = getPoleWireCount(section);
    this.angularity = angularity != null ? angularity : new double[sideWireCount];
    this.axes = new DoublePolygon[CONTOURSHAPE_MODE_COUNT];
    setSize(shortLength);
    this.channels = channels;
  }

  public void setProcessors(ImProcessor[] processors) {
    channels = new ImShapeChannel(processors);
  }

  public DoublePolygon getStraightenPolygon() {
    return getStraightenPolygon(sideWireCount, poleWireCount);
  }

  /**
   * Uses a straight axis of sideCount points and resamples every section to the requested counts,
   * so contours with different wire counts give outlines of matching resolution. The result is an
   * empty polygon if no axis is built.
   */
  public DoublePolygon getStraightenPolygon(int sideCount, int poleCount) {
    DoublePolygon r = new DoublePolygon(Roi.POLYGON);
    DoublePolygon p = getAxisPolygon(shortLength, sideCount);
    if (p != null) {
      float[][] s = new float[section.length][];
      // Sides are resampled to sideCount and poles to poleCount. This needs all four sections
      // present.
      s[SIDE_1] = section[SIDE_1].interpolate(sideCount);
      s[SIDE_2] = section[SIDE_2].interpolate(sideCount);
      s[POLE_1] = section[POLE_1].interpolate(poleCount);
      s[POLE_2] = section[POLE_2].interpolate(poleCount);
      p.setSheathTo(r, s);
      // Turns the vertical sheath a quarter turn.
      r.rotate(Math.PI / 2);
    }
    return r;
  }

  public static double[] getAngularities(DoublePolygon p) {
    return p != null ? p.getSignedAngularity(1) : null;
  }

  /**
   * Row i holds one section kind across all shapes, and its first entry computes the statistic
   * over the whole row. A row that is empty or starts with null stays null in the result.
   */
  public static ShapeSection[] getStat(int stat, ShapeSection[][] s) {
    ShapeSection[] r = new ShapeSection[s.length];
    for (int i = 0; i < s.length; i++) {
      if (s[i].length > 0 && s[i][0] != null) {
        r[i] = s[i][0].getStat(stat, s[i]);
      }
    }
    return r;
  }

  /**
   * Final because the constructor calls it, and it returns 0 for an empty array or a missing
   * SIDE_1.
   */
  public final int getSideWireCount(ShapeSection[] s) {
    return s.length > 0 && s[SIDE_1] != null ? s[SIDE_1].size() : 0;
  }

  public final int getPoleWireCount(ShapeSection[] s) {
    // Needs more than SIDES_COUNT entries before POLE_1 can be read.
    return s.length > SIDES_COUNT && s[POLE_1] != null ? s[POLE_1].size() : 0;
  }

  public float getShortLength() {
    return shortLength;
  }

  public float getLength() {
    return fullLength;
  }

  public ShapeSection[] getSections() {
    return section;
  }

  public int getSideWireCount() {
    return sideWireCount;
  }

  public int getPoleWireCount() {
    return poleWireCount;
  }

  public int getChannelCount() {
    return channels != null ? channels.size() : 0;
  }

  public double[] getAngularities() {
    return angularity;
  }

  /**
   * For n > 0 it rebuilds the curved axis from the stored angles, resamples it to n points and
   * recomputes and interpolates the angles to n values, so contours with different side counts
   * align point by point. For n ≤ 0 it returns the stored array itself.
   */
  public double[] getAngularities(int n) {
    if (n > 0) {
      DoublePolygon p = getAxisPolygon(shortLength, angularity);
      p.setSize(n, true);
      return Geometry.interpolate(p.getSignedAngularity(1), n);
    }
    return angularity;
  }

  public static ContourShape getContourStat(int statMode, ScorableShape[] shape) {
    return getContourStat(statMode, shape, 1);
  }

  public static ContourShape getContourStat(int statMode, ScorableShape[] shape, int projection) {
    // A negative statistic falls back to 16.
    int stat = statMode < 0 ? 16 : statMode;
    float length = Geometry.getStat(stat, getLengths(shape));
    float shortLength = Geometry.getStat(stat, getShortLengths(shape));
    ShapeSection[] section = getStat(stat, getSections(shape));
    double[] angularity = Geometry.getStat(stat, getAngularities(shape));
    ContourShape contour = new ContourShape(length, shortLength, section, angularity);
    ImShapeChannel[] channels = getShapeChannels(shape);
    contour.setShapeChannel(channels, projection);
    return contour;
  }

  /**
   * The canvas takes the largest width and largest height over non-null channels, each paired with
   * the scale of the channel that supplied it. For example, 200x100 at scale 0.5 and 150x300 at
   * scale 0.2 give 200x300 with scaleX 0.5 and scaleY 0.2. An empty array leaves the channels
   * untouched.
   */
  public void setShapeChannel(ImShapeChannel[] channels, int projection) {

    if (channels.length > 0) {
      DoublePolygon polygon = getStraightenPolygon();
      Dimension size = new Dimension(0, 0);
      double scaleX = 1.0;
      double scaleY = 1.0;
      int slices = 0;
      for (ImShapeChannel c : channels) {
        if (c != null) {
          if (c.dimension.width > size.width) {
            size.width = c.dimension.width;
            scaleX = c.scale.x;
          }
          if (c.dimension.height > size.height) {
            size.height = c.dimension.height;
            scaleY = c.scale.y;
          }
          slices = Math.max(slices, c.size());
        }
      }
      // Indexed [slice][channel]; a channel with fewer slices leaves nulls in the later rows.
      ImageProcessor[][] ips = new ImageProcessor[slices][channels.length];
      for (int c = 0; c < channels.length; c++) {
        ImageProcessor[] ipc = channels[c].getWarpProcessors(polygon, size);
        if (ipc != null) {
          for (int z = 0; z < ipc.length; z++) {
            ips[z][c] = ipc[z];
          }
        }
      }
      Scale2D scale = new Scale2D(scaleX, scaleY);
      ImProcessor[] processors = new ImProcessor[slices];
      for (int i = 0; i < slices; i++) {
        // Collapses the channels of each slice into one image using the given projection mode.
        processors[i] = new ImProcessor(ImProcessor.getProjection(projection, ips[i]));
        processors[i].setScale(scale);
      }
      this.channels = new ImShapeChannel(processors);
    }
  }

  /**
   * Index i always matches shape i, so null, non-contour or NaN-length entries stay 0 and the
   * array keeps the input length.
   */
  public static float[] getLengths(ScorableShape[] shape) {

    float[] r = new float[shape.length];
    int count = 0;
    for (ScorableShape s : shape) {
      if (s != null && s instanceof ContourShape && !Float.isNaN(((ContourShape) s).getLength())) {
        r[count] = ((ContourShape) s).getLength();
      }
      count++;
    }
    return Arrays.copyOf(r, count);
  }

  public static float[] getShortLengths(ScorableShape[] shape) {

    float[] r = new float[shape.length];
    int count = 0;
    for (ScorableShape s : shape) {
      if (s != null && s instanceof ContourShape && !Float.isNaN(((ContourShape) s).getShortLength())) {
        r[count] = ((ContourShape) s).getShortLength();
      }
      count++;
    }
    return Arrays.copyOf(r, count);
  }

  /**
   * Transposes to [section kind][shape], with contours packed to the front in input order. For
   * three inputs where the middle one is null and the others have four sections, the result is 4x3
   * with columns 0 and 1 filled and column 2 null.
   */
  public static ShapeSection[][] getSections(ScorableShape[] shape) {
    ShapeSection[][] s = new ShapeSection[shape.length][];
    int count = 0, width = 0;
    for (ScorableShape sc : shape) {
      if (sc != null && sc instanceof ContourShape) {
        s[count] = ((ContourShape) sc).getSections();
        width = Math.max(width, s[count].length);
        count++;
      }
    }
    ShapeSection[][] r = new ShapeSection[width][shape.length];
    for (int i = 0; i < count; i++) {
      for (int j = 0; j < s[i].length; j++) {
        r[j][i] = s[i][j];
      }
    }
    return r;
  }

  /**
   * Every contour's angles are resampled to the largest side count and stored as r[point][shape],
   * with the shape column matching the input index. Columns for null or non-contour inputs stay
   * NaN, which statistics can tell apart from real zeros.
   */
  public static double[][] getAngularities(ScorableShape[] shape) {
    int n = 0;
    for (ScorableShape sc : shape) {
      if (sc != null && sc instanceof ContourShape) {
        n = Math.max(((ContourShape) sc).getSideWireCount(), n);
      }
    }
    double[][] r = new double[n][shape.length];
    Geometry.fill(r, Double.NaN);
    for (int i = 0; i < shape.length; i++) {
      if (shape[i] != null && shape[i] instanceof ContourShape) {
        double[] a = ((ContourShape) shape[i]).getAngularities(n);
        for (int j = 0; j < a.length; j++) {
          r[j][i] = a[j];
        }
      }
    }
    return r;
  }

  public ImShapeChannel getShapeChannel() {
    return channels;
  }

  /**
   * The maximum side and pole counts over all contours define one shared straightened geometry.
   * Each contour that has a channel contributes a duplicate tagged with its outline at those
   * counts, so setShapeChannel can warp every image onto comparable shapes. The result is empty
   * when no contour has channels.
   */
  public static ImShapeChannel[] getShapeChannels(ScorableShape[] shape) {

    int sideCount = 0, poleCount = 0, channelCount = 0;
    List<ContourShape> s = new ArrayList<>();
    for (ScorableShape sc : shape) {
      if (sc != null && sc instanceof ContourShape) {
        ContourShape c = (ContourShape) sc;
        s.add(c);
        sideCount = Math.max(c.getSideWireCount(), sideCount);
        poleCount = Math.max(c.getPoleWireCount(), poleCount);
        channelCount = Math.max(c.getChannelCount(), channelCount);
      }
    }

    List<ImShapeChannel> l = new ArrayList<>();
    if (channelCount > 0) {
      for (ContourShape c : s) {
        ImShapeChannel p = c.getShapeChannel();
        if (p != null) {
          ImShapeChannel d = p.duplicate();
          d.setPolygon(c.getStraightenPolygon(sideCount, poleCount));
          l.add(d);
        }
      }
    }
    return l.toArray(new ImShapeChannel[0]);
  }

  public DoublePolygon getAxis(int mode) {

    if (mode >= 0 && mode < axes.length) {
      // An axis with zero points counts as not built, so it is rebuilt on the next call.
      if (axes[mode] == null || axes[mode].npoints == 0) {
        switch (mode) {
          case 0:
            axes[mode] = getAxisPolygon(shortLength, getSideWireCount());
            break;
          case 1:
            axes[mode] = getAxisPolygon(shortLength, angularity);
            break;
        }
      }
      // Returns the cached instance, not a copy.
      return axes[mode];
    }
    return null;
  }

  @Override
  public CellPolygon getShapePolygon(int mode, int orientation) {

    DoublePolygon axis = getAxis(mode);
    ShapeSection[] wires = orientation == 0 ? section
        : getSections(orientation, section);
    CellPolygon r = getCellPolygon(axis, ShapeSection.getValues(wires));
    DoublePolygon s1 = getCellPolygon(axis,
        ShapeSection.getValues(wires, ShapeSection.LOWER_VALUES));
    DoublePolygon s2 = getCellPolygon(axis,
        ShapeSection.getValues(wires, ShapeSection.UPPER_VALUES));
    if (r != null && s1 != null && s2 != null) {
      s1.close();
      s2.close();
      s2.reverse();
      s1.addPoint(s2);
      r.setErrorPolygon(s1);
    }
    return r;
  }

  public CellPolygon getCellPolygon(DoublePolygon p, float[][] wires) {

    if (p != null && wires != null && wires.length > 0) {
      CellPolygon r = new CellPolygon();
      p.setSheathTo(r, wires);
      // Resamples the sheath to twice its point count; the result is null when the axis or wires
      // are missing or empty.
      r.setSize(r.npoints * 2, true);
      return r;
    }
    return null;
  }

  /**
   * The two sides are averaged point by point into one width profile, and each pole is folded onto
   * itself by averaging mirrored values. A 5-value pole gives n = 3: (v0+v4)/2, (v1+v3)/2 and v2.
   * A 4-value pole is first interpolated to 5 values so that it has a centre sample.
   */
  public DoublePolygon getHalfCellPolygon(int mode) {

    DoublePolygon axis = getAxis(mode);
    float[][] wires = ShapeSection.getValues(section);
    float[] w = new float[wires[SIDE_1].length];
    // Runs over sideWireCount, so SIDE_2 must have at least that many values.
    for (int i = 0; i < sideWireCount; i++) {
      w[i] = (wires[SIDE_1][i] + wires[SIDE_2][i]) / 2;
    }
    float[][] p = new float[POLES_COUNT][];
    for (int i = POLE_1; i <= POLE_2; i++) {
      if (wires[i].length > 0) {
        float[] pole = wires[i].length % 2 == 0
            ? Geometry.interpolate(wires[i], wires[i].length + 1) : wires[i];
        int n = (pole.length - 1) / 2 + 1;
        p[i - POLE_1] = new float[n];
        for (int j = 0; j < n; j++) {
          p[i - POLE_1][j] = (pole[j] + pole[pole.length - 1 - j]) / 2;
        }
      } else {
        p[i - POLE_1] = new float[0];
      }
    }
    DoublePolygon r = DoublePolygon.getHalfSheath(axis, w, p);
    r.setSize(r.npoints * 2, true);
    return r;
  }

  public DoublePolygon getCellPolygon(int mode, String label, Color color,
      float strokeWidth) {

    // getPolygon comes from the base class; only a non-null result is decorated.
    DoublePolygon p = getPolygon(mode);
    if (p != null) {
      p.setColor(color);
      p.setStrokeWidth(strokeWidth);
      p.setName(label);
    }
    return p;
  }

  /**
   * Lays the pole values on a quarter arc around (x, y), from angle PI/2 down to 0, and reads the
   * values from the end backwards. With three values delta is PI/4: poles[2] sits at PI/2,
   * poles[1] at PI/4 and poles[0] at 0. At least two values are needed for a finite step.
   */
  public DoublePolygon getPolePolygon(double x, double y, double length, float[] poles) {

    double delta = Math.PI / (2 * (poles.length - 1));
    DoublePolygon r = new DoublePolygon(Roi.POLYLINE);
    for (int i = 0; i < poles.length; i++) {
      double angle = delta * (poles.length - 1 - i);
      r.addPoint(
          getCoord(x + poles[poles.length - 1 - i] * Math.cos(angle)),
          getCoord(y + poles[poles.length - 1 - i] * Math.sin(angle)));
    }
    return r;
  }

  public static double getCoord(double d) {
    // Snaps rounding residue, such as cos(PI/2) ≈ 6e-17, to an exact 0.
    return Math.abs(d) < 0.001 ? 0 : d;
  }

  /**
   * Each coordinate carries an angle a, an axial position p and a relative radius r. Angles within
   * PI/2 of the axis scale r by a pole profile chosen by the sign of p, and other angles use a
   * side profile chosen by the sign of a. Null or NaN coordinates, and positions where the axis
   * yields two points or fewer, are dropped and the array is trimmed. Nested polar polygons are
   * converted recursively with the same flags.
   */
  public FloatObjectPoint[] getPoints(PolarCoord[] coords, boolean proportional,
      boolean centiradian, int mode) {

    if (coords.length > 0) {
      FloatObjectPoint[] points = new FloatObjectPoint[coords.length];
      int count = 0;
      DoublePolygon axis = getAxis(mode);
      if (axis != null) {
        for (PolarCoord c : coords) {
          if (c != null && !c.isNaN()) {
            // The absolute values fold coordinates onto one half of the shape.
            double a = centiradian ? Math.abs(c.a) : c.a;
            double p = proportional ? Math.abs(c.p) : c.p;
            double r = centiradian ? Math.abs(c.r) : c.r;

            // Maps p from [-1, 1] to a fraction along the axis: p = 1 gives 0, p = 0 gives 0.5 and
            // p = -1 gives 1.
            DoublePolygon c1c2 = axis.getAxisRelative(((1 - p) / 2));
            if (c1c2.npoints > 2) {
              FloatPoint cL = c1c2.getPoint(0);
              FloatPoint cH = c1c2.getPoint(1);
              double angle = a;
              if (Math.abs(a) < Math.PI / 2) {
                int sectionIndex = p < 0 ? POLE_2 : POLE_1;
                // Maps a from (-PI/2, PI/2) to (0, PI), so after dividing by PI the pole is
                // sampled between 0 and 1. For example, a = PI/4 samples at 0.25 and a = -PI/4
                // samples at 0.75.
                double angleSection = a >= 0 ? Math.PI / 2 - a : Math.PI / 2 + Math.abs(a);
                r *= section[sectionIndex].interpolate(angleSection / Math.PI);
                // The second pole lies at the far end, so the angle is mirrored and the base point
                // is taken from the third axis-relative point.
                if (sectionIndex == POLE_2) {
                  angle = -a;
                  cL = c1c2.getPoint(2);
                }
              } else {
                int sectionIndex = a < 0 ? SIDE_2 : SIDE_1;
                // Same fraction as along the axis, for example p = 0.5 gives 0.25.
                double pr = 1 - (p + 1) / 2;
                r *= section[sectionIndex].interpolate(pr);
              }
              FloatPoint pt = DoublePolygon.getProjectionPoint(cL, cH, angle, r);
              points[count] = new FloatObjectPoint(pt.x, pt.y, c.z, c.o);
              PolarPolygonValue[] polarPolygons = c.getPolarPolygons();
              if (polarPolygons != null) {
                ShapePolygon[] shapePolygons = new ShapePolygon[polarPolygons.length];
                for (int j = 0; j < polarPolygons.length; j++) {
                  FloatObjectPoint[] pp = getPoints(polarPolygons[j].getPolarCoord(c),
                      proportional, centiradian, mode);
                  shapePolygons[j] = new ShapePolygon(polarPolygons[j].getShapeType(), pp);
                }
                points[count].setPolygons(shapePolygons);
              }
              count++;
            }
          }
        }
        return Arrays.copyOf(points, count);
      }
    }
    return new FloatObjectPoint[0];
  }

  /**
   * Entries that cannot be converted are dropped, so the result may be shorter than the input.
   */
  public static ContourShape[] toContourShape(Object[] object) {

    List<ContourShape> l = new ArrayList<>();
    for (Object o : object) {
      ContourShape contour = toContourShape(o);
      if (contour != null) {
        l.add(contour);
      }
    }
    return l.toArray(new ContourShape[0]);
  }

  public static ContourShape toContourShape(Object object) {

    // A ShapeValue is unwrapped, and anything else, including null, gives null.
    if (object instanceof ContourShape) {
      return (ContourShape) object;
    } else if (object instanceof ShapeValue) {
      return ((ShapeValue) object).getShape();
    }
    return null;
  }
  
  @Override
  public Rectangle2D.Float getBounds(DrawingOption option) {

    // The box is centred on the origin and sized at twice the outline's far edge. For example, x =
    // -3 with width 10 reaches 7, so w = 14 and the box spans -7 to 7. An active channel can only
    // enlarge it.
    Rectangle2D.Float c = getPolygon(option.mode).getFloatBounds();
    float w = (c.width + c.x) * 2;
    float h = (c.height + c.y) * 2;
    if (channels != null && option.isChannelActive()) {
      Rectangle2D r = channels.getArea();
      w = r.getWidth() > w ? (float) r.getWidth() : w;
      h = r.getHeight() > h ? (float) r.getHeight() : h;
    }
    return new Rectangle2D.Float(-w / 2f, -h / 2f, w, h);
  }

  /**
   * Orientation 1 flips the sign (mirror across the axis), 2 reverses the order (swap ends), 3
   * does both, and any other value returns a copy. This matches getSections.
   */
  public double[] getAngularities(int orientation, double[] angularityValues) {

    switch (orientation) {
      case 1:
        return Geometry.reverseSign(angularityValues);
      case 2:
        return Geometry.reverse(angularityValues);
      case 3:
        return Geometry.reverseSign(Geometry.reverse(angularityValues));
      default:
        return Geometry.copyOf(angularityValues);
    }
  }

  /**
   * Orientation 1 swaps the sides and reverses the poles, 2 reverses the sides and swaps the
   * poles, and 3 swaps and reverses both. All four sections must be present.
   */
  public ShapeSection[] getSections(int orientation, ShapeSection[] sections) {

    ShapeSection[] r = new ShapeSection[sections.length];
    switch (orientation) {
      case 1:
        r[SIDE_1] = sections[SIDE_2].duplicate();
        r[SIDE_2] = sections[SIDE_1].duplicate();
        r[POLE_1] = sections[POLE_1].getReverse();
        r[POLE_2] = sections[POLE_2].getReverse();
        break;
      case 2:
        r[SIDE_1] = sections[SIDE_1].getReverse();
        r[SIDE_2] = sections[SIDE_2].getReverse();
        r[POLE_1] = sections[POLE_2].duplicate();
        r[POLE_2] = sections[POLE_1].duplicate();
        break;
      case 3:
        r[SIDE_1] = sections[SIDE_2].getReverse();
        r[SIDE_2] = sections[SIDE_1].getReverse();
        r[POLE_1] = sections[POLE_2].getReverse();
        r[POLE_2] = sections[POLE_1].getReverse();
        break;
      default:
        r[SIDE_1] = sections[SIDE_1].duplicate();
        r[SIDE_2] = sections[SIDE_2].duplicate();
        r[POLE_1] = sections[POLE_1].duplicate();
        r[POLE_2] = sections[POLE_2].duplicate();
    }
    return r;
  }

  public ContourShape duplicate() {
    return (ContourShape) getItem(0);
  }

  @Override
  public ScorableShape getItem(int orientation) {

    return new ContourShape(
        fullLength, 
        shortLength, 
        getSections(orientation, section),
        getAngularities(orientation, angularity),
        channels != null ? channels.getImShapeChannel(orientation) : null);
  }

  @Override
  public Scorable getItem(int stat, ScorableShape[] shapes) {
    return getContourStat(stat, shapes);
  }

  @Override
  public Shape draw(Graphics2D g, Rectangle2D bounds, Scale2D scale2D,
      Scale scale, DrawingOption drawingOption) {
    // Truncates the bounds to whole pixels.
    return draw(g, (int) bounds.getX(), (int) bounds.getY(),
        (int) bounds.getWidth(), (int) bounds.getHeight(),
        scale2D, scale, drawingOption);
  }
  
  public Rectangle2D getBounds(double size) {
    // Uses a default DrawingOption, so whether the channel area counts depends on that default;
    // the box is then scaled uniformly by size.
    Rectangle2D.Float f = getBounds(new DrawingOption());
    return new Rectangle2D.Double(f.x * size, f.y * size, f.width * size, f.height * size);
  }

  @Override
  public Range getDrawingRange(DrawingOption option) {

    // The value range comes from the active channel's processor, and without one the result is
    // null.
    if (channels != null && option.isChannelActive()) {
      return ImProcessor.getRange(channels.getProcessor(option.getChannelIndex()));
    }
    return null;
  }

  @Override
  public Shape draw(Graphics2D g, int x, int y, int width, int height,
      Scale2D scale2D, Scale scale, DrawingOption drawingOption) {

    // The channel image is drawn first and the outline on top. Color and stroke are saved
    // beforehand and restored so the channel drawing cannot change how the outline looks.
    CellPolygon polygon = getPolygon(drawingOption.mode);
    Color color = g.getColor();
    Stroke stroke = g.getStroke();
    if (drawingOption.isChannelActive() && channels != null) {
      Proportion p = scale2D.getProportion(polygon.getBounds(), width, height, true);
      channels.draw(g, x, y, width, height, drawingOption.getChannelIndex(), p, scale);
    }
    g.setColor(color);
    g.setStroke(stroke);
    return polygon.draw(g, x, y, width, height, scale2D, true);
  }

  @Override
  public ImageProcessor getProcessor(int width, int height, Scale2D scale,
      DrawingOption option) {
    // Renders onto an RGB image with antialiasing and no Scale, then wraps it in an ImagePlus to
    // obtain its processor.
    BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = (Graphics2D) bi.getGraphics();
    g2d.setRenderingHints(new RenderingHints(
        RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
    draw(g2d, 0, 0, width, height, scale, null, option);
    return new ImagePlus("", bi).getProcessor();
  }

  /**
   * Creates a straight vertical axis of evenly spaced points
   *
   * @param length total length of the axis
   * @param count number of points
   * @return the normalized axis polygon
   */
  public static DoublePolygon getAxisPolygon(float length, int count) {

    DoublePolygon polygon = new DoublePolygon(Roi.POLYLINE);
    // A zero length would stack every point at the origin, so a tiny length keeps the points
    // distinct.
    if (length == 0) {
      length = 0.01f;
    }
    // For length 10 and count 6, dl is 2, so y runs 0, -2, …, -10 before the axis is centred on
    // its midpoint.
    double dl = (double) length / (count - 1);
    for (int i = 0; i < count; i++) {
      double y = -i * dl;
      polygon.addPoint(0.0, y);
    }
    return normalize(polygon, false);
  }

  /**
   * Gives every segment the same length, length / (n - 1), one per angle; an empty array gives an
   * empty polyline.
   */
  public static DoublePolygon getAxisPolygon(float length, double[] angularity) {
    if (angularity.length > 0) {
      double[] lengths = new double[angularity.length];
      Arrays.fill(lengths, (double) length / (angularity.length - 1));
      return getAxisPolygon(lengths, angularity);
    }
    return new DoublePolygon(Roi.POLYLINE);
  }

  /**
   * Starts at the origin, steps straight up by the first length, then places each further point
   * from the previous two using the turn PI - angularity[i], so angularity[0] is never read.
   * Mismatched array lengths leave only the origin.
   */
  public static DoublePolygon getAxisPolygon(double[] length,
      double[] angularity) {

    DoublePolygon polygon = new DoublePolygon(Roi.POLYLINE);
    FloatPoint p0 = new FloatPoint(0.0, 0.0);
    polygon.addPoint(p0);
    if (length.length > 0 && length.length == angularity.length) {
      FloatPoint p1 = new FloatPoint(0.0, -length[0]);
      polygon.addPoint(p1);
      for (int i = 1; i < angularity.length; i++) {
        FloatPoint p2 = DoublePolygon.getProjectionPoint(p0, p1, Math.PI - angularity[i], length[i],
            length[i]);
        polygon.addPoint(p2);
        p0 = p1;
        p1 = p2;
      }
      if (polygon.npoints > 1) {
        polygon.setOrientation(1);
      }
    }
    return normalize(polygon, true);
  }

  public static DoublePolygon getAxisPolygon(DoublePolygon contour) {
    // Uses the contour's own segment lengths and angles, so the axis follows its bends.
    return getAxisPolygon(contour.getDistance(), contour.getSignedAngularity(1));
  }

  /**
   * Centres the polygon on its midpoint. With rotate set, it also finds the segment nearest the
   * centre and turns by the smaller equivalent angle: an orientation of 0.3 gives -0.3, 2.8 gives
   * PI - 2.8 ≈ 0.34 and -2.8 gives ≈ -0.34. A single point becomes a lone origin point.
   */
  public static DoublePolygon normalize(DoublePolygon polygon, boolean rotate) {
    if (polygon != null) {
      DoublePolygon r;
      if (polygon.npoints == 1) {
        r = new DoublePolygon();
        r.addPoint(0, 0);
      } else {
        r = polygon.duplicate();
        FloatPoint m = r.getMidPoint();
        r.translate(-m.x, -m.y);
        if (rotate) {
          ProjectionPoint p = r.getProjectionOrthogonal(new FloatPoint(0.0, 0.0));
          double angle = Geometry.getSignedOrientation(r.getPoint(p.index),
              r.getPoint(p.index + 1));
          double correction;
          if (Math.abs(angle) > Math.PI / 2) {
            double a = Math.PI - Math.abs(angle);
            correction = angle < 0 ? -a : a;
          } else {
            correction = -angle;
          }
          r.rotate(correction);
        }
      }
      return r;
    }
    return null;
  }

  /**
   * Mode 1 warps the channel from the straight-axis outline onto the curved-axis outline, and
   * other modes return the channel image unchanged. The result is null without channels.
   */
  public ImageProcessor getShapeProcessor(int mode, int channel) {
    if (channels != null) {

      ImageProcessor ip = channels.getProcessor(channel);
      switch (mode) {
        case 1:
          float[][] wires = ShapeSection.getValues(section);
          CellPolygon p1 = getCellPolygon(getAxis(0), wires);
          CellPolygon p2 = getCellPolygon(getAxis(1), wires);
          ImageProcessor r = ip.rotateRight();
          // The rotated image is added onto a blank canvas of twice its size, offset by half its
          // size, which leaves margin for the warp to move pixels outward.
          ImageProcessor ir = r.createProcessor(r.getWidth() * 2, r.getHeight() * 2);
          ImProcessor.getBlitter(ir).copyBits(r, r.getWidth() / 2, r.getHeight() / 2, Blitter.ADD);
          return ImShapeChannel.getWarpProcessor(ir, p1, p2,
              new Dimension(ir.getWidth(), ir.getHeight()),
              channels.getScale(), channels.getScale());
      }
      return ip;
    }
    return null;
  }

  public Map2D getMap2D(int mode, int channel) {

    if (channels != null) {
      ImageProcessor ip = getShapeProcessor(mode, channel);
      if (ip != null) {
        // Undoes the earlier right rotation before building the density map over the channel area.
        ip = ip.rotateLeft();
        return new ImDensity2D(channels.getArea(), ip);
      }
    }
    return null;
  }
  
  @Override
  public float floatValue() {
    return fullLength;
  }

  @Override
  public double doubleValue() {
    return fullLength;
  }

  @Override
  public int intValue() {
    // Truncates toward zero.
    return (int) fullLength;
  }
}
