/*
 * Applies one image filter, chosen by an integer type and a size or radius, to an ImageJ processor
 * and returns the result as a new processor, leaving the input untouched. Settings come either
 * from a Property or straight from the constructor, and the static label arrays give per-type
 * display texts. get dispatches on the type to ImageJ rank, Gaussian, sharpen, rolling-ball,
 * convolution or LoG operations, creating the RankFilters and GaussianBlur helpers lazily and
 * reusing them. The static blitter returns a copy of one processor combined with another and
 * serves the difference-style filters.
 */
package com.quatetec.resultJ;

import ij.plugin.filter.BackgroundSubtracter;
import ij.plugin.filter.GaussianBlur;
import ij.plugin.filter.RankFilters;
import ij.process.Blitter;
import ij.process.ByteBlitter;
import ij.process.ByteProcessor;
import ij.process.FloatBlitter;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortBlitter;
import ij.process.ShortProcessor;

import java.io.Serializable;

public class ImFilter implements Serializable {

    /**
     * The label arrays are indexed by filter type, so index 1 is median and 11 local background;
     * all four hold twelve entries.
     */
    public static final String[] FILTER_NAME = {"*none*", "median", "mean", "min", "max", "variance", "blur", "sharpen", "sub. bgd", "SavitskyGolay", "LoG", "local bgd"};
    public static final String[] FILTER_SIZE_NAME = {"", "size [p]", "size [p]", "size [p]", "size [p]", "size [p]", "radius [p]", "", "size [p]", "size [p]", "size [p]", "size [p]"};
    public static final String[] FILTER_OPTION_NAME = {"", "", "", "", "", "", "", "", "", "", "", ""};
    public static final boolean[] FILTER_NAME_SIZE = {false, true, true, true, true, true, false, false, true, true, false, false};
    private boolean active;
    private final double radius;
    private final int type;

    /**
     * These helpers are transient, so they are null after deserialization; the getters below
     * recreate them on first use.
     */
    private transient GaussianBlur gaussianBlur;
    private transient RankFilters rFilter;

    private static final long serialVersionUID = 1L;

    /**
     * Reads the on/off flag, filter type and size from the property keys, defaulting to active,
     * type 0 (no filter) and size 0.
     */
    public ImFilter(Property property) {
        active = property.getB("FILTER", true);
        type = property.getI("FILTER_TYPE", 0);
        radius = property.getD("FILTER_SIZE", 0d);
    }

    public ImFilter(int type, double size) {
        active = true;
        radius = size;
        this.type = type;
    }

    public RankFilters getRankFilters() {
        if (rFilter == null) {
            rFilter = new RankFilters();
        }
        return rFilter;
    }

    public GaussianBlur getGaussianBlur() {
        if (gaussianBlur == null) {
            gaussianBlur = new GaussianBlur();
        }
        return gaussianBlur;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }
    
    public boolean isActive() {
        return active;
    }
    
    /**
     * True only when enabled and a filter type above 0 is set; otherwise get hands back the input
     * unchanged.
     */
    public boolean isOperating() {
        return active && (type > 0);
    }

    public int getType() {
        return type;
    }
    
    public double getRadius() {
        return radius;
    }

    /**
     * Returns a filtered copy of the processor, or the processor itself when
     * the filter is not operating.
     *
     * @param ip source processor
     * @param light light background flag for the background subtraction
     * @return the filtered processor
     */
    public ImageProcessor get(ImageProcessor ip, boolean light) {
        if (!active || type <= 0) {
            return ip;
        }
        ImageProcessor bgdIp;
        // Every filter works on a duplicate so the caller's processor is never modified; the
        // returned processor is this copy or one derived from it.
        ImageProcessor process = ip.duplicate();
        switch (type) {
            case 5:
                // Rank filters run in place on the copy, using radius as the neighbourhood radius
                // in pixels.
                getRankFilters().rank(process, radius, RankFilters.VARIANCE);
                return process;
            case 4:
                getRankFilters().rank(process, radius, RankFilters.MAX);
                return process;
            case 3:
                getRankFilters().rank(process, radius, RankFilters.MIN);
                return process;
            case 2:
                getRankFilters().rank(process, radius, RankFilters.MEAN);
                return process;
            case 1:
                getRankFilters().rank(process, radius, RankFilters.MEDIAN);
                return process;
            case 6:
                // Sigma equals radius in both directions; the last argument is the kernel accuracy
                // passed to GaussianBlur.
                getGaussianBlur().blurGaussian(process, radius, radius, 0.02);
                return process;
            case 7:
                process.sharpen();
                return process;
            case 8:
                // Subtracts the rolling-ball background from the copy instead of returning the
                // background, uses light as the light-background flag, and turns off paraboloid
                // and presmoothing while keeping corner correction.
                new BackgroundSubtracter().rollingBallBackground(process, radius, false, light, false, false, true);
                return process;
            case 15:
                // A 5x5 Laplacian-style kernel: the centre weight 24 balances the 24 neighbours of
                // -1, so flat regions go to zero; the response is then smoothed by a Gaussian of
                // sigma radius.
                float[] kernel = {
                    -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1,
                    -1, -1, 24, -1, -1,
                    -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1};
                process.convolve(kernel, 5, 5);
                getGaussianBlur().blurGaussian(process, radius, radius, 0.0002);
                return process;
            case 9:
                //2D Savitsky-Golay method
                int size = (int) Math.round(radius);
                double[][] ks = SavitzkyGolayFilter.getKernel(size, 4);
                float[] ik = new float[ks.length * ks[0].length];
                for (int i = 0; i < ik.length; i++) {
                    // Flattens the 2D kernel so its first index runs along x: element i reads ks[i
                    // % w][i / w] with w = ks.length, e.g. with w = 5, i = 7 reads ks[2][1], which
                    // matches the row-major layout convolve expects with width w.
                    ik[i] = (float) ks[i % ks.length][i / ks.length];
                }
                process.convolve(ik, ks.length, ks[0].length);
                // The smoothed copy is subtracted from the untouched input, leaving the fine
                // detail the fit removed, which is then lightly blurred with sigma 1.
                ImageProcessor ipOutput = blitter(ip, process, Blitter.SUBTRACT);
                getGaussianBlur().blurGaussian(ipOutput, 1, 1, 0.0002);
                return ipOutput;
            case 10:
                LoG_Filter logFilter = new LoG_Filter();
                // LoG runs on a float copy, which can hold negative values; converting back to
                // short with scaling maps the result into the 16-bit range, so this case returns a
                // 16-bit processor whatever the input type.
                FloatProcessor fpLoG = process.convertToFloatProcessor();
                logFilter.run(fpLoG, radius, true);
                return fpLoG.convertToShort(true);
            case 11:
                // Local background: a Gaussian of sigma radius estimates the background, which is
                // subtracted from the unblurred copy before a sigma-1 smoothing.
                bgdIp = process.duplicate();
                getGaussianBlur().blurGaussian(bgdIp, radius, radius, 0.02);
                ipOutput = blitter(process, bgdIp, Blitter.SUBTRACT);
                getGaussianBlur().blurGaussian(ipOutput, 1, 1, 0.02);
                return ipOutput;
            default:
                return process;
        }
    }

    /**
     * Returns a copy of ip1 combined with ip2 placed at the origin using the Blitter mode, leaving
     * ip1 unchanged. Only byte, float and short processors are combined; any other type comes back
     * as a plain copy.
     */
    public static ImageProcessor blitter(ImageProcessor ip1, ImageProcessor ip2, int method) {
        ImageProcessor blitterOutput = ip1.duplicate();
        if (blitterOutput instanceof ByteProcessor) {
            ByteBlitter byteBlitter = new ByteBlitter((ByteProcessor) blitterOutput);
            byteBlitter.copyBits(ip2, 0, 0, method);
        } else if (blitterOutput instanceof FloatProcessor) {
            FloatBlitter floatBlitter = new FloatBlitter((FloatProcessor) blitterOutput);
            floatBlitter.copyBits(ip2, 0, 0, method);
        } else if (blitterOutput instanceof ShortProcessor) {
            ShortBlitter shortBlitter = new ShortBlitter((ShortProcessor) blitterOutput);
            shortBlitter.copyBits(ip2, 0, 0, method);
        }
        return blitterOutput;
    }
}
