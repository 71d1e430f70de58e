/*
 * Holds per-channel copies of image data together with a shared scale, size and contour polygon,
 * and maps that data onto another polygon. Polygons become landmark points by being scaled and
 * centred in an image size; points paired by index fit an affine model, whose inverse mapping
 * resamples each channel bilinearly into the target size. The class also makes deep copies and
 * reoriented copies, and draws one channel rotated.
 */
package com.quatetec.resultJ;

import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mpicbg.ij.InverseTransformMapping;
import mpicbg.models.AffineModel2D;
import mpicbg.models.IllDefinedDataPointsException;
import mpicbg.models.NotEnoughDataPointsException;
import mpicbg.models.Point;
import mpicbg.models.PointMatch;

/**
 * Store the profile and the matching image
 */
public class ImShapeChannel implements Serializable {

    private final ImProcessor[] channels;
    public final Scale2D scale;
    public final Dimension dimension;
    public DoublePolygon polygon;

    /**
     * Non-null inputs are duplicated into matching slots and null ones stay empty; scale and
     * dimension come from the last non-null entry, or default to a 1x1 scale and a 0x0 size when
     * there is none.
     */
    public ImShapeChannel(final ImProcessor[] ips) {
        channels = new ImProcessor[ips.length];
        ImProcessor ip = null;
        if (ips.length > 0) {
            for (int i = 0; i < ips.length; i++) {
                if (ips[i] != null) {
                    ip = ips[i];
                    channels[i] = ip.duplicate();
                }
            }
        }
        scale = ip != null ? ip.getScale() : new Scale2D(1, 1);
        dimension = ip != null ? ip.getDimension() : new Dimension(0, 0);
    }

    /**
     * Stores the given array and objects directly, without copying them.
     */
    public ImShapeChannel(final ImProcessor[] channels, final Scale2D scale, final Dimension dimension) {
        this.channels = channels;
        this.scale = scale;
        this.dimension = dimension;
    }

    /**
     * Deep copy: each channel, the scale and the dimension are duplicated.
     */
    public ImShapeChannel duplicate() {
        final ImProcessor[] ips = new ImProcessor[channels.length];
        for (int i = 0; i < channels.length; i++) {
            ips[i] = channels[i] != null ? channels[i].duplicate() : null;
        }
        return new ImShapeChannel(ips, scale.duplicate(), new Dimension(dimension));
    }

    /**
     * Each channel is replaced by its version for the orientation, while scale and dimension are
     * copied unchanged.
     */
    public ImShapeChannel getImShapeChannel(int orientation) {
        final ImProcessor[] ips = new ImProcessor[channels.length];
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {
                ips[i] = channels[i].getImProcessor(orientation);
            }
        }
        return new ImShapeChannel(ips, scale.duplicate(), new Dimension(dimension));
    }

    public DoublePolygon getPolygon() {
        return polygon;
    }

    public void setPolygon(DoublePolygon polygon) {
        this.polygon = polygon;
    }

    public Point[] getPoints() {
        return getPoints(polygon, dimension);
    }

    public Point[] getPoints(final DoublePolygon srcPolygon, final Dimension srcDim) {
        return getPoints(srcPolygon, srcDim, scale);
    }

    public static Point[] getPoints(final DoublePolygon srcPolygon, final Dimension srcDim, final Scale2D scale) {
        return getPolygon(srcPolygon, srcDim, scale).toPoints();
    }

    public static DoublePolygon getPolygon(final DoublePolygon srcPolygon, final Dimension srcDim, final Scale2D scale) {
        if (srcPolygon != null) {
            // Works on a duplicate so the source polygon is unchanged: points are scaled, shifted
            // to the centre of srcDim and then passed through removeDoublon. Example: scale 2 and
            // a 100x50 size move (1, -1) to (2, -2) and then to (52, 23). A null polygon yields an
            // empty one.
            final DoublePolygon poly = srcPolygon.duplicate();
            poly.scale(scale.x, scale.y);
            poly.translate(srcDim.getWidth() / 2, srcDim.getHeight() / 2);
            poly.removeDoublon();
            return poly;
        }
        return new DoublePolygon();
    }

    /**
     * Display the shape
     *
     * @param g2d
     * @param x
     * @param y
     * @param dx
     * @param dy
     * @param channel index of the channel to draw
     * @param hProportion
     * @param scale
     */
    public void draw(Graphics2D g2d, int x, int y, int dx, int dy, int channel, Proportion hProportion, Scale scale) {
        final ImageProcessor ip = getProcessor(channel);
        if (ip != null) {
            // rx reduces to hProportion.x / scale.x, and ry likewise, because the dimension
            // cancels out; a zero dimension gives NaN.
            final double px = dimension.width / this.scale.x;
            final double py = dimension.height / this.scale.y;
            final double rx = px * hProportion.x / dimension.width;
            final double ry = py * hProportion.y / dimension.height;
            final Scale2D newScale = new Scale2D(rx, ry);
            // rotate the image before drawing
            ImProcessor.draw(ip.rotateRight(), g2d, x, y, dx, dy, newScale, scale);
        }
    }

    public int size() {
        return channels.length;
    }

    public ImageProcessor getProcessor(int channel) {
        ImageProcessor ip;
        // Out-of-range indices and empty slots both give null.
        if (channel >= 0 && channel < channels.length) {
            ip = channels[channel] != null ? channels[channel].getProcessor() : null;
        } else {
            ip = null;
        }
        return ip;
    }

    public Rectangle2D getArea() {
        // Width is taken from the height and height from the width, matching the right rotation
        // used in draw, and the rectangle is centred on the origin. Example: 200x100 with scale
        // (2, 4) gives a 50x50 box starting at (-25, -25).
        final double w = dimension.height / scale.x;
        final double h = dimension.width / scale.y;
        return new Rectangle2D.Double(-w / 2, -h / 2, w, h);
    }

    public ImageProcessor[] getWarpProcessors(final DoublePolygon dstPolygon, final Dimension dstDim) {
        final ImageProcessor[] ipOut = new ImageProcessor[channels.length];
        // Source points come from this polygon centred in this dimension, and target points from
        // dstPolygon centred in dstDim, both using this object's scale.
        final Point[] srcPoints = getPoints();
        final Point[] dstPoints = getPoints(dstPolygon, dstDim);
        // Points pair by index up to the shorter list; extra points are ignored.
        final int matchingPoints = Math.min(srcPoints.length, dstPoints.length);
        final List<PointMatch> correspondence = new ArrayList<>();
        for (int i = 0; i < matchingPoints; i++) {
            correspondence.add(new PointMatch(srcPoints[i], dstPoints[i]));
        }
        final AffineModel2D transform = new AffineModel2D();
        try {
            // The affine fit needs at least three matches in a non-degenerate layout; on failure
            // the error is shown and null is returned instead of an array.
            transform.fit(correspondence);
        } catch (NotEnoughDataPointsException ex) {
            RJ.showError("ImShapeChannel : Not enough landmarks selected to find a transformation model.", ex);
            return null;
        } catch (IllDefinedDataPointsException ex) {
            RJ.showError("ImShapeChannel : The set of landmarks is ill-defined in terms of the desired transformation.", ex);
            return null;
        }
        final boolean interpolate = true;
        // The inverse mapping sends each output pixel back into the source, so every target pixel
        // receives a value.
        final InverseTransformMapping<AffineModel2D> mapping = new InverseTransformMapping<>(transform);
        if (interpolate) {
            for (int i = 0; i < channels.length; i++) {
                // An empty slot leaves its output slot null.
                if (channels[i] == null) {
                    continue;
                }
                final ImageProcessor ipIn = channels[i].getProcessor();
                ipIn.setInterpolationMethod(ImageProcessor.BILINEAR);
                // Each output is one pixel smaller than dstDim in both directions and has the same
                // pixel type as its input.
                ipOut[i] = ipIn.createProcessor(dstDim.width - 1, dstDim.height - 1);
                mapping.mapInterpolated(ipIn, ipOut[i]);
            }
        } else {
            //nearest neighbor
            for (int i = 0; i < channels.length; i++) {
                final ImageProcessor ipIn = channels[i].getProcessor();
                ipOut[i] = ipIn.createProcessor(dstDim.width - 1, dstDim.height - 1);
                mapping.map(ipIn, ipOut[i]);
            }
        }
        return ipOut;
    }

    public static ImageProcessor getWarpProcessor(ImageProcessor ipInput, DoublePolygon srcPolygon, DoublePolygon dstPolygon,
            Dimension dstDim, Scale2D srcScale, Scale2D dstScale) {
        // Unlike the instance method, the source polygon is centred on the input image's own size
        // and scaled by srcScale, while the target uses dstDim and dstScale.
        final DoublePolygon srcPoly = getPolygon(srcPolygon, new Dimension(ipInput.getWidth(), ipInput.getHeight()), srcScale);
        final DoublePolygon dstPoly = getPolygon(dstPolygon, dstDim, dstScale);
        final Point[] srcPoints = srcPoly.toPoints();
        final Point[] dstPoints = dstPoly.toPoints();
        final Roi[] rois = new Roi[]{srcPoly.getRoi(), dstPoly.getRoi()};
        final int matchingPoints = Math.min(srcPoints.length, dstPoints.length);
        final List<PointMatch> correspondence = new ArrayList<>();
        for (int i = 0; i < matchingPoints; i++) {
            correspondence.add(new PointMatch(srcPoints[i], dstPoints[i]));
        }
        final AffineModel2D transform = new AffineModel2D();
        try {
            transform.fit(correspondence);
        } catch (NotEnoughDataPointsException ex) {
            RJ.showError("ImShapeChannel.getWarpProcessor : Not enough landmarks selected to find a transformation model.", ex);
            return null;
        } catch (IllDefinedDataPointsException ex) {
            RJ.showError("ImShapeChannel.getWarpProcessor : The set of landmarks is ill-defined in terms of the desired transformation.", ex);
            return null;
        }
        final boolean interpolate = true;
        final InverseTransformMapping<AffineModel2D> mapping = new InverseTransformMapping<>(transform);
        ImageProcessor ipOutput;
        if (interpolate) {
            ipInput.setInterpolationMethod(ImageProcessor.BILINEAR);
            // Here the output has the full dstDim size.
            ipOutput = ipInput.createProcessor(dstDim.width, dstDim.height);
            mapping.mapInterpolated(ipInput, ipOutput);
        } else {
            //nearest neighbor
            ipOutput = ipInput.createProcessor(dstDim.width, dstDim.height);
            mapping.map(ipInput, ipOutput);
        }
        if (ipOutput != null) {
            // The output carries the target polygon as its ROI and is passed to ImProcessor.show
            // along with both polygon ROIs.
            ipOutput.setRoi(dstPoly.getRoi());
            ImProcessor.show("ipOutput", ipOutput, rois);
        }
        return ipOutput;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public Scale2D getScale() {
        return scale;
    }
}
