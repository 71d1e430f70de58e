/*
 * Image profile tied to a value range and an optional contour shape, used as a scorable item that
 * can be compared with others and merged into a summary profile. Comparing two profiles tries four
 * orientations of the second, warping both onto a common grid when shapes exist and keeping the
 * lowest score. Merging collects the profiles, finds the largest dimensions and their scales,
 * optionally warps every image onto a reference shape, and projects them with a statistic into one
 * new profile. The static helpers for warping, straightening and sizing serve both paths.
 */
package com.quatetec.resultJ;

import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.util.Arrays;

public class ImProfile extends ImProcessor implements RangeContainer {

    private final Range range;
    private final ContourShape shape;

    public ImProfile(){
        range = new Range();
        shape = null;
    }
    
    public ImProfile(ImageProcessor ip, Range r) {
        this(ip, r, null);
    }

    public ImProfile(ImageProcessor ip, Range r, ContourShape s) {
        super(ip);
        range = r;
        shape = s;
    }

    public ContourShape getShape() {
        return shape;
    }

    @Override
    public Range getRange() {
        return range;
    }

    @Override
    public ImProcessor getItem(Score score) {
        // A null score means orientation 0; the processor, range and shape are all derived for the
        // same orientation, and the scale is duplicated so the new profile does not share it.
        final int orientation = (score != null) ? score.orientation : 0;
        final ImageProcessor ip = getProcessor(orientation, getProcessor());
        final Range r = getRange(orientation, range);
        final ContourShape s = shape != null ? (ContourShape) shape.getItem(orientation) : null;
        final ImProfile profile = new ImProfile(ip, r, s);
        profile.setScale(scale.duplicate());
        return profile;
    }

    public static Range getRange(final int orientation, final Range range) {
        if (range != null) {
            switch (orientation) {
                // Orientations 2 and 3 mirror the range about zero and swap its ends, so [1, 4]
                // becomes [-4, -1]; other orientations and a null range pass through unchanged.
                case 2:
                case 3:
                    return new Range(-range.max, -range.min);
                case 1:
                    return range;
                default:
                    return range;
            }
        }
        return range;
    }

    @Override
    public Score getScore(int mode, Scorable profile) {
        return profile instanceof ImProfile
                ? ImProfile.getScore(mode, this, (ImProfile) profile)
                : new Score();
    }

    public static Score getScore(int mode, ImProfile profile1, ImProfile profile2) {
        if (profile1 != null && profile2 != null) {
            // Shape-based alignment applies only at mode 0 with both shapes present.
            // Otherwise the processors are compared directly.
            if (mode != 0 || profile1.shape == null || profile2.shape == null) {
                return getScore(mode, profile1.getProcessor(), profile2.getProcessor());
            }
            // Index 0 stays the first profile throughout; only index 1 is replaced for each
            // orientation below.
            ImProfile[] profiles = new ImProfile[]{profile1, profile2};
            ContourShape[] shapes = new ContourShape[profiles.length];
            ImageProcessor[] ips = new ImageProcessor[profiles.length];
            Scale2D[] scales = new Scale2D[profiles.length];
            Range[] ranges = new Range[profiles.length];
            for (int i = 0; i < profiles.length; i++) {
                shapes[i] = profiles[i].getShape();
                ips[i] = profiles[i].getProcessor();
                scales[i] = profiles[i].getScale();
                ranges[i] = profiles[i].getRange();
            }
            // The shared output grid is computed once from the unrotated inputs, so every
            // orientation is warped onto the same size and scale.
            final Aspect maxAspect = getMaxAspect(ips, scales, ranges);
            double min = Double.MAX_VALUE;
            Score score = new Score();
            for (int i = 0; i < 4; i++) {
                shapes[1] = (ContourShape) profile2.shape.getItem(i);
                ips[1] = getProcessor(i, profile2.getProcessor());
                final ImageProcessor[] warpProcessor = getWarpProcessors(ips, shapes, null, scales, maxAspect.dim, maxAspect.scale);
                final double v = getScore(warpProcessor[0], warpProcessor[1]);
                // The strict comparison keeps the lowest score and, on ties, the earlier
                // orientation; if no score falls below Double.MAX_VALUE the default Score is
                // returned.
                if (v < min) {
                    min = v;
                    score = new Score(v, i, mode);
                }
            }
            return score;
        }
        return new Score();
    }

    @Override
    public Scorable getItem(int stat, Scorable[] scorables) {
        // stat below 1 is treated as 1.
        if (stat <= 0) {
            stat = 1;
        }
        final ContourShape[] shapes = new ContourShape[scorables.length];
        final ImageProcessor[] ips = new ImageProcessor[scorables.length];
        final Scale2D[] scales = new Scale2D[scorables.length];
        final Range[] ranges = new Range[scorables.length];
        int i = 0;
        Aspect maxAspect;
        // Only ImProfile items are gathered, packed to the front; i counts them, and the copies
        // below trim the unused tail. At least one must be present, because element 0 is read
        // afterwards.
        for (Scorable item : scorables) {
            if (item instanceof ImProfile) {
                ImProfile profile = (ImProfile) item;
                shapes[i] = profile.getShape();
                ips[i] = profile.getProcessor();
                scales[i] = profile.getScale();
                ranges[i] = profile.getRange();
                i++;
            }
        }

        ContourShape[] filteredShapes = Arrays.copyOf(shapes, i);
        ImageProcessor[] filteredIp = Arrays.copyOf(ips, i);
        Scale2D[] filteredScales = Arrays.copyOf(scales, i);
        maxAspect = getMaxAspect(filteredIp, filteredScales, Arrays.copyOf(ranges, i));
        ContourShape shape = null;
        ImageProcessor ipOut;
        // The first profile's shape decides the path: with it, a reference shape is built from all
        // shapes and every image is warped onto it before projection; without it, images are
        // projected unaligned.
        if (filteredShapes[0] != null) {
            shape = filteredShapes[0] != null ? (ContourShape) filteredShapes[0].getItem(1, filteredShapes) : null;
            final ImageProcessor[] warpProcessor = getWarpProcessors(filteredIp, filteredShapes, shape, filteredScales, maxAspect.dim, maxAspect.scale);
            ipOut = getProjection(stat, warpProcessor, maxAspect.dim.width, maxAspect.dim.height, 0);
        } else {
            ipOut = getProjection(stat, filteredIp, maxAspect.dim.width, maxAspect.dim.height, 0);
        }

        // The merged profile takes the range and scale chosen by getMaxAspect from the largest
        // inputs.
        final ImProfile profile = new ImProfile(ipOut, maxAspect.range, shape);
        profile.setScale(maxAspect.scale);
        return profile;
    }

    public static ImageProcessor[] getWarpProcessors(ImageProcessor[] ips, ContourShape[] shapes, ContourShape refShape, Scale2D[] scales, Dimension dim, Scale2D scale) {
        final ImageProcessor[] ipOut = new ImageProcessor[ips.length];
        if (ips.length > 0 && shapes.length > 0) {
            // Without a given reference, one is derived from the first shape together with all
            // shapes.
            refShape = refShape == null ? (ContourShape) shapes[0].getItem(1, shapes) : refShape;
            int n = refShape.getSideWireCount();
            int m = refShape.getPoleWireCount();
            // Taking the highest side and pole wire counts over every shape and the reference
            // gives all straightened polygons the same point count, so their points pair one to
            // one in the warp.
            for (ContourShape shape : shapes) {
                n = Math.max(shape.getSideWireCount(), n);
                m = Math.max(shape.getPoleWireCount(), m);
            }
            // The loop runs over the shapes, so ips and scales need at least as many entries;
            // output slots beyond them stay null.
            for (int i = 0; i < shapes.length; i++) {
                DoublePolygon poly = shapes[i].getStraightenPolygon(n, m);
                DoublePolygon polyRef = refShape.getStraightenPolygon(n, m);
                ipOut[i] = ImShapeChannel.getWarpProcessor(ips[i], poly, polyRef, dim, scales[i], scale);
            }
        }
        return ipOut;
    }

    public static DoublePolygon getStraightenPolygon(ContourShape shape1, ContourShape shape2) {
        final int n = Math.max(shape1.getSideWireCount(), shape2.getSideWireCount());
        final int m = Math.max(shape1.getPoleWireCount(), shape2.getPoleWireCount());
        return shape2.getStraightenPolygon(n, m);
    }

    /**
     * Width and height maxima are tracked separately: the x scale and range come from the widest
     * image, the y scale from the tallest, and ties keep the earlier image. Example: 100x80 and
     * 120x60 give 120x80, with x scale and range from the second and y scale from the first. With
     * no images the result is 0x0, scale 1 and a default range.
     */
    public static Aspect getMaxAspect(ImageProcessor[] ips, Scale2D[] scales, Range[] ranges) {
        final Dimension dim = new Dimension();
        double sx = 1;
        double sy = 1;
        Range range = new Range();
        for (int i = 0; i < ips.length; i++) {
            final int w = ips[i].getWidth();
            final int h = ips[i].getHeight();
            if (w > dim.width) {
                dim.width = w;
                sx = scales[i].x;
                range = ranges[i];
            }
            if (h > dim.height) {
                dim.height = h;
                sy = scales[i].y;
            }
        }
        return new Aspect(dim, new Scale2D(sx, sy), range);
    }
}
