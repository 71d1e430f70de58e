/*
 * Wraps an ImageJ processor with its Scale2D so that images can be scored and combined through
 * Scorable, and gathers static image helpers. getScore(int, Scorable) compares this image with
 * another one in all four orientations and keeps the lowest, so the best, correlation score.
 * getItem(Score) returns a copy turned to that score's orientation, and getItem(int, Scorable[])
 * merges several images pixel by pixel into a projection. Both give the copy a duplicate of this
 * scale, so the copy never shares the scale object. The static part covers thresholding into
 * masks, treatments, resizing and drawing.
 */
package com.quatetec.resultJ;

import ij.ImagePlus;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.plugin.filter.BackgroundSubtracter;
import ij.plugin.filter.RankFilters;
import ij.process.AutoThresholder;
import ij.process.Blitter;
import ij.process.ByteBlitter;
import ij.process.ByteProcessor;
import ij.process.ColorBlitter;
import ij.process.ColorProcessor;
import ij.process.FloatBlitter;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.process.ShortBlitter;
import ij.process.ShortProcessor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Image processor with its scale (pixels per unit), scorable against other images, and static
 * image helpers.
 */
public class ImProcessor implements Scorable
// =============================================================================
{
    /**
     * The wrapped image; it may be null, which makes the image 0 x 0, but the methods that read it
     * then fail.
     */
    protected ImageProcessor processor;
    /**
     * Starts at 1 x 1 and is duplicated into every copy or projection made from this image.
     */
    protected Scale2D scale;
    /**
     * Opaque tag set and read through Scorable; nothing in this class reads it.
     */
    private Object series;
    /**
     * Read from the processor once, in the constructor, and never updated afterwards; getDimension
     * reads the processor directly instead.
     */
    protected int width, height;
    private String title;
    /**
     * show picks the colour by ROI index modulo 4, so the fifth ROI is yellow again.
     */
    private static final Color[] ROI_COLORS = {Color.yellow, Color.cyan, Color.magenta, Color.green};

    public ImProcessor()
// -------------------------------------------------------------------------
    {
        this(null);
    }

    public ImProcessor(ImageProcessor ip)
// -------------------------------------------------------------------------
    {
        processor = ip;
        scale = new Scale2D(1, 1);
        // A null processor gives a width and height of 0 rather than an exception.
        width = ip != null ? ip.getWidth() : 0;
        height = ip != null ? ip.getHeight() : 0;
    }

    public ImageProcessor getProcessor()
    {
        return processor;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public Scale2D getScale()
    {
        return scale;
    }

    public void setScale(Scale2D scale)
    {
        this.scale = scale;
    }

    public Dimension getDimension()
    {
        return new Dimension(processor.getWidth(), processor.getHeight());
    }

    public ImProcessor duplicate()
    {
        return getImProcessor(0);
    }

    /**
     * Copy turned to the orientation (see getProcessor(int, ImageProcessor)).
     */
    public ImProcessor getImProcessor(int orientation)
    {
        // getProcessor always duplicates, so the copy never shares pixels with this image.
        ImProcessor r = new ImProcessor(getProcessor(orientation, processor));
        r.setScale(scale.duplicate());
        return r;
    }

    public void flipHorizontal()
    {
        processor.flipHorizontal();
    }

    @Override
    public Score getScore(int mode, Scorable scorable)
    {
        // Any Scorable that is not an ImProcessor gets a new, empty Score instead of a comparison.
        return scorable instanceof ImProcessor
                ? getScore(mode, processor, ((ImProcessor) scorable).getProcessor()) : new Score();
    }

    @Override
    public ImProcessor getItem(Score score)
    {
        // A null score gives orientation 0, a plain copy.
        return getImProcessor(score != null ? score.orientation : 0);
    }

    @Override
    public Scorable getItem(int stat, Scorable[] scorables)
    {
        ImageProcessor[] ips = new ImageProcessor[scorables.length];
        for (int i = 0; i < scorables.length; i++) {
            if (scorables[i] instanceof ImProcessor) {
                // Entries that are not ImProcessor stay null, and getProjection leaves them out.
                ips[i] = ((ImProcessor) scorables[i]).getProcessor();
            }
        }
        // The projection takes the size of the first non-null image; the scale comes from this
        // image, not from the images merged.
        ImProcessor r = new ImProcessor(getProjection(stat, ips));
        r.setScale(scale.duplicate());
        return r;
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

    /**
     * Draws the image as large as bounds holds it, centred.
     */
    @Override
    public Shape draw(Graphics2D g, Rectangle2D bounds, Scale2D scale2D, Scale scale, DrawingOption drawingOption)
    {
        // The factor that fits both sides: in bounds of 200 x 100, a 50 x 50 image gets f = min(4,
        // 2) = 2 and is drawn 100 x 100, centred 50 pixels in from the left.
        double f = Math.min(bounds.getWidth() / processor.getWidth(), bounds.getHeight() / processor.getHeight());
        draw(processor, g, (int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth(), (int) bounds.getHeight(),
                new Scale2D(f, f), scale);
        return bounds;
    }

    /**
     * Copy of a straightened cell image (poles left and right) in one of the four orientations of
     * a cell: 1 mirrors the sides (top and bottom), 2 swaps the poles, 3 does both.
     */
    public static ImageProcessor getProcessor(int orientation, ImageProcessor ip)
    {
        ImageProcessor r = ip.duplicate();
        // Any orientation other than 1, 2 or 3, including 0, returns an untouched copy.
        if (orientation == 1 || orientation == 3) {
            r.flipVertical();
        }
        if (orientation == 2 || orientation == 3) {
            r.flipHorizontal();
        }
        return r;
    }

    /**
     * Best score of ip2 in its four orientations against ip1.
     */
    public static Score getScore(int mode, ImageProcessor ip1, ImageProcessor ip2)
    {
        Score score = new Score();
        for (int o = 0; o < 4; o++) {
            double v = getScore(ip1, getProcessor(o, ip2));
            // The comparison with NaN lets the first orientation replace the empty starting Score.
            // The strict < keeps the earlier orientation on a tie.
            if (Double.isNaN(score.score) || v < score.score) {
                score = new Score(v, o, mode);
            }
        }
        return score;
    }

    /**
     * (1 - r) / 2 of the Pearson coefficient r of the pixels, ip2 resized to ip1: 0 for images of
     * the same pattern, 1 for inverted ones.
     */
    public static double getScore(ImageProcessor ip1, ImageProcessor ip2)
    {
        int w = ip1.getWidth(), h = ip1.getHeight();
        // ip2 is resized with its own interpolation method only when its size differs, so a
        // resized ip2 is a new processor and the caller's one is left alone.
        ImageProcessor ip = ip2.getWidth() == w && ip2.getHeight() == h ? ip2 : ip2.resize(w, h);
        float[] f1 = (float[]) ip1.convertToFloat().getPixels();
        float[] f2 = (float[]) ip.convertToFloat().getPixels();
        // Examples: r = 1 gives 0, r = 0 gives 0.5 and r = -1 gives 1, so a lower score means more
        // alike.
        return (1 - Geometry.getPearsonCoefficient(f1, f2)) / 2;
    }

    /**
     * Projection of the images at the size of the first one that is not null; null if all are.
     */
    public static ImageProcessor getProjection(int stat, ImageProcessor[] ips)
    {
        for (ImageProcessor ip : ips) {
            if (ip != null) {
                // Always bilinear, at the size of the first non-null image.
                return getProjection(stat, ips, ip.getWidth(), ip.getHeight(), ImageProcessor.BILINEAR);
            }
        }
        return null;
    }

    /**
     * Pixel by pixel statistic (a Geometry code) of the images, each resized to width x height with
     * the interpolation method; null images are left out.
     */
    public static ImageProcessor getProjection(int stat, ImageProcessor[] ips, int width, int height,
            int interpolation)
    {
        List<float[]> pixels = new ArrayList<>();
        for (ImageProcessor ip : ips) {
            if (ip != null) {
                if (ip.getWidth() != width || ip.getHeight() != height) {
                    // The interpolation method is set on the caller's processor itself; only the
                    // resized result is new.
                    ip.setInterpolationMethod(interpolation);
                    ip = ip.resize(width, height);
                }
                pixels.add((float[]) ip.convertToFloat().getPixels());
            }
        }
        FloatProcessor r = new FloatProcessor(width, height);
        float[] v = new float[pixels.size()];
        // For each pixel index, v gathers that pixel from every image, in the order of ips, before
        // the statistic reduces it to one value.
        for (int i = 0; i < width * height; i++) {
            for (int j = 0; j < v.length; j++) {
                v[j] = pixels.get(j)[i];
            }
            r.setf(i, Geometry.getStat(stat, v));
        }
        return r;
    }

    /**
     * Shows the image with the ROIs as an overlay, in yellow, cyan, magenta and green.
     */
    public static ImagePlus show(String title, ImageProcessor ip, Roi... rois)
    {
        ImagePlus imp = new ImagePlus(title, ip);
        Overlay overlay = new Overlay();
        for (int i = 0; i < rois.length; i++) {
            if (rois[i] != null) {
                // The colour follows the position in rois, so a null entry still uses up a colour.
                // Setting it changes the stroke colour of the caller's ROI.
                rois[i].setStrokeColor(ROI_COLORS[i % ROI_COLORS.length]);
                overlay.add(rois[i]);
            }
        }
        imp.setOverlay(overlay);
        imp.show();
        return imp;
    }

    /**
     * Draws the image centred in the rectangle, scale giving the screen pixels per image pixel; a
     * value scale sets the display range.
     */
    public static void draw(ImageProcessor ip, Graphics2D g, int x, int y, int dx, int dy,
            Scale2D scale, Scale valueScale)
    {
        if (valueScale != null) {
            // This sets the display range on the processor itself, and the range stays after
            // drawing.
            ip.setMinAndMax(valueScale.getLowerBound(), valueScale.getUpperBound());
        }
        int w = (int) Math.round(ip.getWidth() * scale.x);
        int h = (int) Math.round(ip.getHeight() * scale.y);
        // Integer division centres the image: dx 200 with w 100 draws it at x + 50. An image
        // larger than the rectangle gets a negative offset and overflows on both sides.
        g.drawImage(ip.createImage(), x + (dx - w) / 2, y + (dy - h) / 2, w, h, null);
    }

    /**
     * Bilinear resize of data[x][y] to width x height.
     */
    public static float[][] resize(float[][] data, int width, int height)
    {
        // The FloatProcessor reads the array as data[x][y], and getFloatArray returns the same
        // [x][y] layout.
        FloatProcessor fp = new FloatProcessor(data);
        fp.setInterpolationMethod(ImageProcessor.BILINEAR);
        return fp.resize(width, height).getFloatArray();
    }

    /**
     * Resize of data[x][y] to width x height with an ImageProcessor interpolation method (0 none,
     * 1 bilinear, 2 bicubic).
     */
    public static double[][] resize(double[][] data, int width, int height, int interpolation)
    {
        if (width <= 0 || height <= 0 || data.length == 0) {
            // A zero or negative size, or no columns, gives an empty array without touching
            // ImageJ.
            return new double[0][0];
        }
        FloatProcessor fp = new FloatProcessor(Geometry.toFloat(data));
        fp.setInterpolationMethod(interpolation);
        return Geometry.toDouble(fp.resize(width, height).getFloatArray());
    }

    /**
     * The range of the map without the saturated percent of its values, half at each end, as
     * ImageJ's Enhance Contrast (NaN values left out).
     */
    public static Range getEnhanceContrastRange(double[][] map, double saturated)
    {
        ArrayList<Double> list = new ArrayList<Double>();
        for (double[] row : map) {
            for (double value : row) {
                if (!Double.isNaN(value)) {
                    list.add(value);
                }
            }
        }
        double[] values = new double[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        // Half the saturated percent goes to each end: saturated 1 gives the fractions 0.005 and
        // 0.995 passed to Geometry.percentile.
        double fraction = saturated / 200;
        return new Range(Geometry.percentile(values, fraction), Geometry.percentile(values, 1 - fraction));
    }

    /**
     * Auto local methods: each pixel is compared with the mean, the median or the mid grey
     * ((max + min) / 2) of its neighbourhood.
     */
    public static final String[] AUTO_LOCAL_METHODS = {"Mean", "Median", "MidGrey"};

    /**
     * Treatments applied before thresholding.
     */
    public static final String[] TREATMENTS = {"Smooth", "Sharpen", "Median", "Gaussian", "Find Edges", "Subtract Background", "Invert"};

    /**
     * A treated copy of the processor; an unknown treatment gives an untreated copy.
     */
    public static ImageProcessor applyTreatment(ImageProcessor ip, String treatment)
    {
        ImageProcessor treated = ip.duplicate();
        // The index of the name picks the case, so the switch must follow the order of TREATMENTS.
        // An unknown name gives -1, which matches no case.
        switch (Arrays.asList(TREATMENTS).indexOf(treatment)) {
            case 0:
                treated.smooth();
                break;
            case 1:
                treated.sharpen();
                break;
            case 2:
                // Median with a radius of 2 pixels.
                new RankFilters().rank(treated, 2, RankFilters.MEDIAN);
                break;
            case 3:
                // Gaussian blur with a sigma of 2.
                treated.blurGaussian(2);
                break;
            case 4:
                treated.findEdges();
                break;
            case 5:
                // Rolling ball of radius 50 on a dark background, without presmoothing, with
                // corner correction; no background image is created.
                new BackgroundSubtracter().rollingBallBackground(treated, 50, false, false, false, false, true);
                break;
            case 6:
                treated.invert();
                break;
        }
        return treated;
    }

    /**
     * The processor enlarged by factor, with its interpolation method.
     */
    public static ImageProcessor resize(ImageProcessor ip, int factor)
    {
        // The processor's current interpolation method is used: factor 3 turns 100 x 80 into 300 x
        // 240.
        return ip.resize(ip.getWidth() * factor, ip.getHeight() * factor);
    }

    public static boolean isBinary(ImageProcessor ip)
    {
        // Only 8-bit processors can count as binary.
        return ip instanceof ByteProcessor && ((ByteProcessor) ip).isBinary();
    }

    /**
     * The binary mask (objects 255) of the processor: a global AutoThresholder method, or, for a
     * "Local" method, the same method on the processor with its background (a rolling ball of the
     * local radius) subtracted, or an auto local method. The offset moves the level away from the
     * background (stricter).
     *
     * @param ip the processor
     * @param threshold the settings
     * @param stackHistogram takes the level from threshold.histogram (8-bit) when it is set
     * @return the mask
     */
    public static ImageProcessor getThresholdedMask(ImageProcessor ip, ThresholdParameter threshold, boolean stackHistogram)
    {
        boolean dark = threshold.darkBackground;
        if (threshold.isAutoLocal()) {
            // Auto local methods return at once, so neither the method, the offset nor the stack
            // histogram applies to them.
            return getAutoLocalMask(ip, threshold);
        }
        ImageProcessor source = ip;
        if (threshold.isLocal()) {
            // The background is subtracted from a float copy, so ip keeps its pixels. The ball is
            // run for a light background when dark is false.
            FloatProcessor fp = ip.convertToFloatProcessor();
            new BackgroundSubtracter().rollingBallBackground(fp, Math.max(1, threshold.localRadius), false, !dark, false, false, false);
            source = fp;
        }
        AutoThresholder.Method method = threshold.method != null ? threshold.method : getAutoThresholderMethod(threshold.defaultMethod);
        // Clearing the ROI makes the automatic level come from the whole image. When source is ip,
        // this drops the caller's ROI.
        source.resetRoi();
        source.setAutoThreshold(method, dark, ImageProcessor.NO_LUT_UPDATE);
        double lower = source.getMinThreshold();
        double upper = source.getMaxThreshold();
        if (stackHistogram && threshold.histogram != null && source instanceof ByteProcessor) {
            // Only 8-bit sources use the stack histogram, and a Local method has already turned
            // the source into float. A level of 120 on a dark background keeps 121 to 255; on a
            // light one it keeps 0 to 120.
            int level = new AutoThresholder().getThreshold(method, threshold.histogram);
            lower = dark ? level + 1 : 0;
            upper = dark ? 255 : level;
        }
        // The offset always tightens the kept range: dark with offset 10 moves lower from 121 to
        // 131, and light moves upper from 120 to 110.
        if (dark) {
            lower += threshold.offset;
        } else {
            upper -= threshold.offset;
        }
        source.setThreshold(lower, upper, ImageProcessor.NO_LUT_UPDATE);
        ImageProcessor mask = source.createMask();
        // The threshold is cleared after the mask is made, so the processor keeps no threshold.
        // The mask itself is a separate image.
        source.resetThreshold();
        return mask;
    }

    private static ImageProcessor getAutoLocalMask(ImageProcessor ip, ThresholdParameter threshold)
    {
        FloatProcessor fp = ip.convertToFloatProcessor();
        // local holds the neighbourhood statistic and fp the original pixels; both are float
        // copies, so ip is left alone.
        FloatProcessor local = (FloatProcessor) fp.duplicate();
        int radius = Math.max(1, threshold.localRadius);
        if (threshold.autoLocalIndex == 2) {
            FloatProcessor min = (FloatProcessor) fp.duplicate();
            new RankFilters().rank(local, radius, RankFilters.MAX);
            new RankFilters().rank(min, radius, RankFilters.MIN);
            // The average blit gives (max + min) / 2 per pixel, the mid grey.
            local.copyBits(min, 0, 0, Blitter.AVERAGE);
        } else {
            // autoLocalIndex 1 uses the median; any other value except 2 uses the mean.
            new RankFilters().rank(local, radius, threshold.autoLocalIndex == 1 ? RankFilters.MEDIAN : RankFilters.MEAN);
        }
        ByteProcessor mask = new ByteProcessor(ip.getWidth(), ip.getHeight());
        double c = threshold.localParameter1;
        for (int i = 0; i < mask.getPixelCount(); i++) {
            double d = fp.getf(i) - local.getf(i);
            // On a dark background a pixel is kept when it is no more than c below its local
            // value: local 100, c 5, pixel 96 gives d = -4 > -5. On a light background it is kept
            // when less than c above, so pixel 104 gives d = 4 < 5.
            if (threshold.darkBackground ? d > -c : d < c) {
                mask.set(i, 255);
            }
        }
        return mask;
    }

    /**
     * The AutoThresholder method of that name, or Default.
     */
    public static AutoThresholder.Method getAutoThresholderMethod(String name)
    {
        for (AutoThresholder.Method method : AutoThresholder.Method.values()) {
            // The name must match the enum constant exactly, case included; null or an unknown
            // name falls through to Default.
            if (method.name().equals(name)) {
                return method;
            }
        }
        return AutoThresholder.Method.Default;
    }

    /**
     * The level of an AutoThresholder method on the processor, in pixel values: the lowest object
     * value on a dark background, the highest on a light one, moved by offset away from the
     * background.
     */
    public static int getThreshold(ImageProcessor ip, AutoThresholder.Method method, int offset, boolean darkBackground)
    {
        // The level is computed on the whole image, and the caller's ROI and threshold are
        // cleared.
        ip.resetRoi();
        ip.setAutoThreshold(method, darkBackground, ImageProcessor.NO_LUT_UPDATE);
        // Example: a minimum threshold of 120 on a dark background with offset 5 gives 125; a
        // light background subtracts the offset from the maximum threshold.
        double level = darkBackground ? ip.getMinThreshold() + offset : ip.getMaxThreshold() - offset;
        ip.resetThreshold();
        return (int) Math.round(level);
    }

    /**
     * The AutoThresholder method name a threshold method uses: "Local Otsu" gives "Otsu", and a
     * name that is no method ("Manual", "ROI Manager", the auto local ones) gives "Default".
     */
    public static String getDefaultMethod(String methodName)
    {
        // Every "Local " is removed, so "Auto Local Mean" becomes "Auto Mean", which matches no
        // method and gives "Default".
        String name = methodName.replace("Local ", "");
        for (String method : AutoThresholder.getMethods()) {
            if (method.equals(name)) {
                return name;
            }
        }
        return "Default";
    }

    /**
     * True for "Auto Local " followed by one of AUTO_LOCAL_METHODS.
     */
    public static boolean isAutoLocal(String methodName)
    {
        return getAutoLocalIndex(methodName) >= 0;
    }

    /**
     * The index in AUTO_LOCAL_METHODS of an "Auto Local " method, or -1.
     */
    public static int getAutoLocalIndex(String methodName)
    {
        // 11 is the length of "Auto Local ": "Auto Local Median" leaves "Median", index 1. A
        // different suffix gives -1.
        return methodName.startsWith("Auto Local ") ? Arrays.asList(AUTO_LOCAL_METHODS).indexOf(methodName.substring(11)) : -1;
    }

    /**
     * The processor with its pixels outside the mask set to 0; a null mask leaves it whole.
     */
    public static ImageProcessor applyMask(ImageProcessor mask, ImageProcessor ip)
    {
        if (mask != null) {
            // Works in place on ip, which is also the value returned. Only pixels where the mask
            // is exactly 0 are cleared.
            for (int i = 0; i < ip.getPixelCount(); i++) {
                if (mask.get(i) == 0) {
                    ip.setf(i, 0);
                }
            }
        }
        return ip;
    }

    /**
     * True when the settings say the objects are brighter than the background: BACKGROUND 0.
     */
    public boolean isDarkBackground(Property parameters)
    {
        // A missing BACKGROUND key reads as 1, which means a light background.
        return parameters.getI("BACKGROUND", 1) == 0;
    }

    public static Range getRange(ImageProcessor ip)
    {
        // getStats works inside the processor's current ROI, if it has one.
        ImageStatistics s = ip.getStats();
        return new Range(s.min, s.max);
    }

    public static Blitter getBlitter(ImageProcessor ip)
    {
        if (ip instanceof ByteProcessor) {
            return new ByteBlitter((ByteProcessor) ip);
        } else if (ip instanceof ShortProcessor) {
            return new ShortBlitter((ShortProcessor) ip);
        } else if (ip instanceof FloatProcessor) {
            return new FloatBlitter((FloatProcessor) ip);
        }
        // Any type other than the three above is cast to ColorProcessor.
        return new ColorBlitter((ColorProcessor) ip);
    }
}
