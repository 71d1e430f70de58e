/*
 * Abstract base for cell shapes that can be compared, averaged and drawn. Subclasses build the
 * outline for a mode and orientation, give the shape at an orientation, and combine shapes by a
 * statistic. getPolygon fetches the orientation-0 outline of a mode and keeps it per mode when
 * caching is on. getScore measures this shape's mode-0 outline against the other's item at each
 * orientation through getDistance and keeps the lowest; getItem(Score) then returns the item at
 * that orientation. setSize sets the bounds, the draw methods draw the outline of the option's
 * mode, and getProcessor renders that drawing into an ImageJ colour image.
 */
package com.quatetec.resultJ;

import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Cell shape that builds its outline in each of its modes, scores against shapes of its kind over
 * its orientations, averages with them and draws itself.
 */
public abstract class ScorableShape implements Scorable, Serializable
// =============================================================================
{
    /**
     * One outline slot per mode, filled only when cached is set; its length is the mode count and
     * limits the modes getPolygon accepts.
     */
    private final CellPolygon[] polygons;
    /**
     * Number of orientations getScore tries, passed to getItem(int) as 0 to orientationCount - 1.
     */
    private final int orientationCount;
    private final boolean cached;
    /**
     * Zero until setSize is called, so getBounds gives an empty square at the origin before then.
     */
    private float size;
    private Object series;
    private static final long serialVersionUID = 1L;

    public ScorableShape(int modeCount, int orientationCount)
// -------------------------------------------------------------------------
    {
        this(modeCount, orientationCount, true);
    }

    /**
     * Outlines are built once and kept when cached is set, else built at each call.
     */
    public ScorableShape(int modeCount, int orientationCount, boolean cached)
// -------------------------------------------------------------------------
    {
        polygons = new CellPolygon[modeCount];
        this.orientationCount = orientationCount;
        this.cached = cached;
    }

    /**
     * Half the side of the square getBounds gives.
     */
    public void setSize(float size)
    {
        this.size = size;
    }

    public abstract CellPolygon getShapePolygon(int mode, int orientation);

    public abstract ScorableShape getItem(int orientation);

    public abstract Scorable getItem(int stat, ScorableShape[] shapes);

    /**
     * The outline in the mode, at orientation 0; null for a mode out of range.
     */
    public CellPolygon getPolygon(int mode)
    {
        if (mode < 0 || mode >= polygons.length) {
            return null;
        }
        // A kept outline is reused; otherwise the subclass builds it at orientation 0, and with
        // cached off the slot stays null, so every call builds it again.
        CellPolygon p = polygons[mode] != null ? polygons[mode] : getShapePolygon(mode, 0);
        if (cached) {
            polygons[mode] = p;
        }
        return p;
    }

    /**
     * Mean distance between the outlines (mode 0) of this shape and of the other in each of its
     * orientations, both resampled to the same number of points; the Score keeps the lowest.
     */
    @Override
    public Score getScore(int mode, Scorable scorable)
    {
        Score score = new Score();
        if (scorable instanceof ScorableShape) {
            // With no orientations, or a scorable of another kind, the Score keeps its NaN. The
            // strict < keeps the earliest orientation on a tie: distances 3.2, 1.5, 1.5 give
            // orientation 1.
            for (int o = 0; o < orientationCount; o++) {
                double v = getDistance(getPolygon(0), ((ScorableShape) scorable).getItem(o).getPolygon(0));
                if (Double.isNaN(score.score) || v < score.score) {
                    score = new Score(v, o, mode);
                }
            }
        }
        return score;
    }

    private static double getDistance(DoublePolygon p1, DoublePolygon p2)
    {
        int n = Math.max(p1.npoints, p2.npoints);
        // setSize is called on the duplicates, not on p1 and p2, which getPolygon may hold in its
        // cache.
        DoublePolygon a = p1.duplicate(), b = p2.duplicate();
        a.setSize(n, true);
        b.setSize(n, true);
        // Sums the distances between points of the same index: two 4-point outlines offset by (3,
        // 4) give 5 at each point and a mean of 5. Two empty outlines give 0 / 0, which is NaN.
        double d = 0;
        for (int i = 0; i < n; i++) {
            d += Math.hypot(a.xpoints[i] - b.xpoints[i], a.ypoints[i] - b.ypoints[i]);
        }
        return d / n;
    }

    @Override
    public Scorable getItem(Score score)
    {
        // A null score falls back to orientation 0.
        return getItem(score != null ? score.orientation : 0);
    }

    @Override
    public Scorable getItem(int stat, Scorable[] scorables)
    {
        // Scorables of other kinds are dropped and the rest keep their order; with none left, the
        // subclass gets an empty array.
        List<ScorableShape> shapes = new ArrayList<>();
        for (Scorable s : scorables) {
            if (s instanceof ScorableShape) {
                shapes.add((ScorableShape) s);
            }
        }
        return getItem(stat, shapes.toArray(new ScorableShape[0]));
    }

    @Override
    public void setSeries(Object series)
    {
        this.series = series;
    }

    @Override
    public Object getSeries()
    {
        return series;
    }

    public Rectangle2D getBounds(DrawingOption option)
    {
        // The option is ignored and the square is centred on the origin: size 5 gives a 10 by 10
        // square from (-5, -5).
        return new Rectangle2D.Float(-size, -size, 2 * size, 2 * size);
    }

    public Range getDrawingRange(DrawingOption option)
    {
        return null;
    }

    public Shape draw(Graphics2D g, Rectangle2D bounds, Scale2D scale2D, Scale scale, DrawingOption option)
    {
        // The casts truncate toward zero, so a bound at x 10.7 is drawn from 10.
        return draw(g, (int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth(),
                (int) bounds.getHeight(), scale2D, scale, option);
    }

    public Shape draw(Graphics2D g, int x, int y, int width, int height, Scale2D scale2D, Scale scale,
            DrawingOption option)
    {
        // option.mode must lie within the mode count, because getPolygon returns null outside it.
        return getPolygon(option.mode).draw(g, x, y, width, height, scale2D, true);
    }

    public ImageProcessor getProcessor(int width, int height, Scale2D scale, DrawingOption option)
    {
        // A new TYPE_INT_RGB image starts all black, which is the background behind the outline.
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The Scale2D is passed as the drawing's Scale2D, and the colour Scale is null.
        draw(g, 0, 0, width, height, scale, null, option);
        return new ColorProcessor(bi);
    }
}
