/*
 * Describes a shape by one ShapeSection of radii and draws it as a polygon sweeping half a turn,
 * with an optional error band built from the section's lower and upper values. A shape is built
 * from a single section, or as a statistic over the sections of several PoleShapes, and in both
 * cases is sized from the section's maximum. Orientation 1 means the section reversed; any other
 * orientation keeps it as is.
 */
package com.quatetec.resultJ;

import java.io.Serializable;
import java.util.ArrayList;

public class PoleShape extends ScorableShape implements Serializable
// =============================================================================
{
    /**
     * The point count passed to every interpolate call when drawing.
     */
    public static final int NB_POLE_INCREMENT = 10;
    private final ShapeSection section;
    private static final long serialVersionUID = 1L;

    public PoleShape(ShapeSection section)
// -------------------------------------------------------------------------
    {
        super(2, 2);
        this.section = section;
        setSize(this.section.getMax());
    }

    public PoleShape(int statMode, ShapeSection[] sections)
// -------------------------------------------------------------------------
    {
        super(2, 2, false);
        // With no sections, or a null first one, getStat returns null and the following setSize
        // call throws a NullPointerException.
        section = getStat(statMode<0?16:statMode, sections);
        setSize(section.getMax());
    }

    public final ShapeSection getStat(int statMode, ShapeSection[] sections)
// -------------------------------------------------------------------------
    {
        if (sections.length > 0 && sections[0] != null) {
            // The statistic is delegated to the first section, which receives the whole array.
            return sections[0].getStat(statMode, sections);
        }
        else {
            return null;
        }
    }

    public ScorableShape getItem(int orientation)
// -------------------------------------------------------------------------
    {
        // Any orientation other than 1 gives a new shape sharing this same section object.
        return new PoleShape(getSection(orientation, section));
    }

    public Scorable getItem(int statMode, ScorableShape[] scorableShapes)
// -------------------------------------------------------------------------
    {
        return new PoleShape(statMode, getSections(scorableShapes));
    }

    /**
     * Only orientation 1 changes the result, returning this shape's own section reversed rather
     * than actualSection. Every other orientation returns actualSection unchanged.
     */
    public ShapeSection getSection(int orientation, ShapeSection actualSection)
// -------------------------------------------------------------------------
    {
        switch (orientation) {
            case 1: {
                return section.getReverse();
            }
        }
        return actualSection;
    }

    public CellPolygon getShapePolygon(int projectionMode, int orientation) {
        ShapeSection thisSection = getSection(orientation, section);
        // Draws the centre line plus lower and upper outlines. The upper one is reversed and
        // appended to the lower one, closing them into one band that becomes the error polygon.
        CellPolygon polygon = getPolePolygon(projectionMode, thisSection.interpolate(NB_POLE_INCREMENT), true);
        DoublePolygon p1 = getPolePolygon(projectionMode, thisSection.interpolate(ShapeSection.LOWER_VALUES, NB_POLE_INCREMENT), true);
        DoublePolygon p2 = getPolePolygon(projectionMode, thisSection.interpolate(ShapeSection.UPPER_VALUES, NB_POLE_INCREMENT), true);
        if (p1 != null && p2 != null) {
            p2.reverse();
            p1.addPoint(p2);
            polygon.setErrorPolygon(p1);
        }
        return polygon;
    }

    public CellPolygon getPolePolygon(int projectionMode, float[] poles, boolean center) {
        if (poles != null) {
            switch (projectionMode) {
                case 1: {
                    // Mode 1 divides every radius by the first, in place, so the first becomes 1
                    // and the caller's array is changed.
                    float first = poles[0];
                    for (int i = 0; i < poles.length; i++) {
                        poles[i] /= first;
                    }
                    break;
                }
            }
            CellPolygon polygon = new CellPolygon();
            if (poles.length > 0) {
                FloatPoint p1 = new FloatPoint(0, 0);
                FloatPoint p2 = new FloatPoint(-poles[0], 0);
                // Points rotate by -step·i from a reference at (-first radius, 0), so the first
                // sits at angle 0 and the last at -π, e.g. 11 radii give steps of π/10.
                double step = Math.PI / (poles.length - 1);
                for (int i = 0; i < poles.length; i++) {
                    polygon.addPoint(DoublePolygon.getProjectionPoint(p2, p1, -step * i, poles[i]));
                }
            }
            polygon.setSize(polygon.npoints * 4, true);
            // Every caller here passes true.
            if (center) {
                polygon.close();
            }
            return polygon;
        }
        else {
            return null;
        }
    }

    public static PoleShape getShapeStat(int mode, PoleShape[] shapes)
// -------------------------------------------------------------------------
    {
        // Same result as getItem(int, ScorableShape[]), but typed as PoleShape.
        return new PoleShape(mode, getSections(shapes));
    }

    public static ShapeSection[] getSections(ScorableShape[] shapes)
// -------------------------------------------------------------------------
    {
        ArrayList<ShapeSection> sections = new ArrayList<>();
        for (ScorableShape shape : shapes) {
            // Nulls and non-PoleShape entries are skipped, so the result can be shorter than the
            // input, or empty.
            if (shape != null && shape instanceof PoleShape) {
                sections.add(((PoleShape) shape).section);
            }
        }
        return sections.toArray(new ShapeSection[0]);
    }
}
