/*
 * Wraps an ImageJ image to read planes by 0-based channel, slice and frame, and turns them into
 * ImProcessor objects, channel arrays and masks. Static helpers build new images from ImageJ
 * images: channel hyperstacks, per-channel substacks with cropping and bleach scaling, montages,
 * kymographs, resized copies, RGB composites and joined images. All instance methods read the
 * wrapped image. The static methods take their images as arguments and return new images or
 * processors.
 */
package com.quatetec.resultJ;

import ij.CompositeImage;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.plugin.ZProjector;
import ij.process.Blitter;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.LUT;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A multi-channel image with its positions, and static helpers over ImagePlus.
 */
public class ImPlus implements Serializable
// =============================================================================
{
    /**
     * Being transient, the image is not serialized, and a deserialized instance holds null here.
     */
    protected transient ImagePlus imp;

    public ImPlus(ImagePlus imp)
// -------------------------------------------------------------------------
    {
        this.imp = imp;
    }

    /**
     * True when every plane is a channel of one position: no slices or frames beside the channels.
     */
    public boolean isChannelStack()
    {
        return imp.getNChannels() > 1 && imp.getNSlices() == 1 && imp.getNFrames() == 1;
    }

    /**
     * The plane of a channel, slice and frame, all 0-based.
     */
    public ImageProcessor getProcessor(int channel, int slice, int frame)
    {
        // getStackIndex takes 1-based coordinates, hence the +1 on each. Channel 0, slice 2, frame
        // 0 reads the plane at (1, 3, 1).
        return imp.getStack().getProcessor(imp.getStackIndex(channel + 1, slice + 1, frame + 1));
    }

    /**
     * The 0-based slice of a position; positions run over the slices, then the frames.
     */
    public int getSliceFromPosition(int pos)
    {
        // With 5 slices, position 12 is slice 12 % 5 = 2 here and frame 12 / 5 = 2 in
        // getFrameFromPosition, both 0-based.
        return pos % imp.getNSlices();
    }

    public int getFrameFromPosition(int pos)
    {
        return pos / imp.getNSlices();
    }

    /**
     * The spatial calibration of the image.
     */
    public ImCalibration getCalibration()
    {
        Calibration cal = imp.getCalibration();
        // Only the pixel width is taken, so a non-square pixel is calibrated by its width alone.
        return new ImCalibration(cal.pixelWidth, cal.getUnit());
    }

    public ImProcessor getImProcessor(ImPosition position)
    {
        // A negative channel in the position is read as channel 0.
        ImProcessor ip = new ImProcessor(getProcessor(Math.max(0, position.getChannel()), position.getSlice(), position.getFrame()));
        ip.setTitle(imp.getTitle());
        return ip;
    }

    /**
     * The projection of the slices of a channel at a frame; method is 1 + a ZProjector method
     * (1 average, 2 max, 3 min, 4 sum, 5 standard deviation, 6 median).
     */
    public ImProcessor getZImProcessor(int channel, int frame, int method)
    {
        // A method of 0 or below is read as 1, so it gives METHODS[0]. The image is projected over
        // all its slices on every call, and only the plane of the requested channel and frame is
        // kept, where the slice is always 1.
        ImagePlus projection = ZProjector.run(imp, ZProjector.METHODS[Math.max(0, method - 1)], 1, imp.getNSlices());
        ImProcessor ip = new ImProcessor(projection.getStack().getProcessor(projection.getStackIndex(channel + 1, 1, frame + 1)));
        ip.setTitle(imp.getTitle());
        return ip;
    }

    /**
     * The planes of every channel at the slice and frame of the position.
     */
    public ImageProcessor[] getChannelProcessors(ImPosition position)
    {
        ImageProcessor[] channels = new ImageProcessor[imp.getNChannels()];
        for (int c = 0; c < channels.length; c++) {
            channels[c] = getProcessor(c, position.getSlice(), position.getFrame());
        }
        return channels;
    }

    /**
     * The binary layer at the position: the last channel whose plane is binary, or null.
     */
    public ImageProcessor getMaskProcessor(ImPosition position)
    {
        ImageProcessor mask = null;
        // Every channel is tested and the last binary one wins. With binary planes in channels 1
        // and 3, channel 3 is returned.
        for (ImageProcessor ip : getChannelProcessors(position)) {
            if (ImProcessor.isBinary(ip)) {
                mask = ip;
            }
        }
        return mask;
    }

    /**
     * The image selection when it applies to the 0-based channel, or null.
     */
    public Roi getRoi(int channel)
    {
        Roi roi = imp.getRoi();
        // A C position of 0 means the selection is not tied to a channel, so it applies to every
        // channel. Otherwise it matches only the 1-based channel it names.
        return roi != null && (roi.getCPosition() == 0 || roi.getCPosition() == channel + 1) ? roi : null;
    }

    /**
     * The image of the active window, or null.
     */
    public static ImagePlus getCurrentImagePlus()
    {
        return WindowManager.getCurrentImage();
    }

    public static LUT[] getLuts(ImagePlus imp)
    {
        return imp.getLuts();
    }

    /**
     * Every image shown in a window, or an empty array.
     */
    public static ImagePlus[] getOpenedImagePlus()
    {
        int[] ids = WindowManager.getIDList();
        // getIDList gives null when no image is open, and that becomes an empty array here.
        ImagePlus[] images = new ImagePlus[ids == null ? 0 : ids.length];
        for (int i = 0; i < images.length; i++) {
            images[i] = WindowManager.getImage(ids[i]);
        }
        return images;
    }

    /**
     * Merges the images, one channel each, into a hyperstack whose slices are the images' slices.
     * A composite result keeps each image's LUT and display range. The images must have the same
     * size and slice count.
     */
    public static ImagePlus getHyperStack(String title, ImagePlus[] images, boolean composite)
    {
        ImagePlus first = images[0];
        int n = first.getStackSize();
        ImageStack stack = new ImageStack(first.getWidth(), first.getHeight());
        // Planes are added slice by slice, with the channels interleaved within each slice, which
        // matches setDimensions(channels, slices, 1). Two images of 3 slices give the order image1
        // slice1, image2 slice1, image1 slice2, and so on. The first image's stack size sets the
        // slice count for all of them.
        for (int s = 1; s <= n; s++) {
            for (ImagePlus image : images) {
                stack.addSlice(image.getStack().getSliceLabel(s), image.getStack().getProcessor(s));
            }
        }
        ImagePlus hyperStack = new ImagePlus(title, stack);
        hyperStack.setDimensions(images.length, n, 1);
        hyperStack.setOpenAsHyperStack(true);
        // A single image is never made composite. It falls through and takes the first image's
        // display range.
        if (composite && images.length > 1) {
            CompositeImage ci = new CompositeImage(hyperStack, CompositeImage.COMPOSITE);
            for (int c = 0; c < images.length; c++) {
                ci.setChannelLut(images[c].getProcessor().getLut(), c + 1);
                // setDisplayRange acts on the current channel, so the position moves to channel c
                // + 1 before each range is set. It is put back on channel 1 at the end.
                ci.setPosition(c + 1, 1, 1);
                ci.setDisplayRange(images[c].getDisplayRangeMin(), images[c].getDisplayRangeMax());
            }
            ci.setPosition(1, 1, 1);
            return ci;
        }
        hyperStack.setDisplayRange(first.getDisplayRangeMin(), first.getDisplayRangeMax());
        return hyperStack;
    }

    /**
     * Current position along the stack: the frame of a time series, otherwise the slice.
     */
    public static int getPosition(ImagePlus imp)
    {
        int[] position = imp.convertIndexToPosition(imp.getCurrentSlice());
        // convertIndexToPosition returns 1-based {channel, slice, frame}, so this result is
        // 1-based as well, unlike the 0-based positions of the instance methods.
        return imp.getNFrames() > 1 ? position[2] : position[1];
    }

    /**
     * One image per channel holding the planes at the positions (as in getPosition) of the range,
     * every increment-th; "max" stands for the last and a null range for the current position.
     * Each plane is cropped to crop, whose width or height 0 (the crop fields' "max") is the whole
     * size. Bleach correction 1 (ratio) scales each plane to the mean of the first one. The
     * channel images keep the LUT, display range and calibration.
     */
    public static ImagePlus[] getCStack(ImagePlus imp, Range range, int increment, Rectangle crop, int bleachCorrection)
    {
        // The current plane's coordinates supply the fixed axis: the slice is kept when stepping
        // through frames, and the frame when stepping through slices.
        int[] position = imp.convertIndexToPosition(imp.getCurrentSlice());
        boolean frames = imp.getNFrames() > 1;
        int n = frames ? imp.getNFrames() : imp.getNSlices();
        // Range bounds are 1-based positions. The start is clamped into 1..n and the end is only
        // capped at n, so 0 to 100 over 10 frames gives 1 to 10, and an end below the start yields
        // a channel image with no planes.
        int start = range == null ? getPosition(imp) : (int) Math.max(1, Math.min(n, range.min));
        int end = range == null ? start : (int) Math.min(n, range.max);
        // A crop width or height of 0 or less takes the full image size. The rectangle is then
        // intersected with the image, so on a 256-wide image, x 100 with width 0 becomes x 100
        // with width 156.
        Rectangle r = new Rectangle(crop.x, crop.y, crop.width > 0 ? crop.width : imp.getWidth(),
                crop.height > 0 ? crop.height : imp.getHeight()).intersection(new Rectangle(imp.getWidth(), imp.getHeight()));
        LUT[] luts = getLuts(imp);
        ImageStack source = imp.getStack();
        ImagePlus[] images = new ImagePlus[imp.getNChannels()];
        for (int c = 0; c < images.length; c++) {
            ImageStack stack = new ImageStack(r.width, r.height);
            double reference = 0;
            // An increment below 1 is read as 1. Start 1, end 10 and increment 3 take positions 1,
            // 4, 7 and 10.
            for (int p = start; p <= end; p += Math.max(1, increment)) {
                int index = frames ? imp.getStackIndex(c + 1, position[1], p) : imp.getStackIndex(c + 1, p, position[2]);
                ImageProcessor ip = source.getProcessor(index);
                // setRoi marks the source processor, and crop returns a new processor of that
                // rectangle, so the scaling below works on the copy.
                ip.setRoi(r);
                ip = ip.crop();
                // Any value above 0 applies the ratio scaling, not only 1.
                if (bleachCorrection > 0) {
                    double mean = ip.getStatistics().mean;
                    // The reference is the mean of the first plane added for this channel, and it
                    // restarts for each channel. With means 100 then 80, the second plane is
                    // multiplied by 1.25.
                    reference = stack.getSize() == 0 ? mean : reference;
                    ip.multiply(reference / mean);
                }
                stack.addSlice(source.getSliceLabel(index), ip);
            }
            // createImagePlus carries the source image's calibration to the new image, so the
            // cropped channels keep their pixel size.
            images[c] = imp.createImagePlus();
            images[c].setStack("C" + (c + 1) + "-" + imp.getTitle(), stack);
            // Only as many channel images get a LUT as getLuts returns.
            if (c < luts.length) {
                images[c].setLut(luts[c]);
            }
        }
        return images;
    }

    /**
     * The planes in one image: montage mode 2 one above the other, 3 side by side, and any other
     * mode (1, auto) a near-square grid filled row by row.
     */
    public static ImageProcessor getStackMontage(ImageStack stack, int montageMode)
    {
        int n = stack.getSize();
        int w = stack.getWidth();
        int h = stack.getHeight();
        // Mode 1 or auto uses ceil(sqrt(n)) columns and as many rows as needed. Ten planes give 4
        // columns and (10 + 3) / 4 = 3 rows, with two planes and blank space in the last row.
        int columns = montageMode == 2 ? 1 : montageMode == 3 ? n : (int) Math.ceil(Math.sqrt(n));
        ImageProcessor montage = stack.getProcessor(1).createProcessor(w * columns, h * ((n + columns - 1) / columns));
        for (int i = 0; i < n; i++) {
            // Plane i goes to column i % columns and row i / columns, so the planes fill each row
            // left to right and then move down.
            montage.insert(stack.getProcessor(i + 1), i % columns * w, i / columns * h);
        }
        return montage;
    }

    /**
     * Kymograph of the planes: each plane is projected to one line by the Geometry statistic
     * (projection code), vertical along its columns into a row, the rows going down in plane
     * order; otherwise along its rows into a column, the columns going right.
     */
    public static ImageProcessor getStackKymograph(ImageStack stack, int projection, boolean vertical)
    {
        int n = stack.getSize();
        // length is the number of values one plane gives, and line holds the pixels reduced to
        // each value. Vertical on a 100 x 40 plane reduces each of the 100 columns of 40 pixels to
        // one value, giving a kymograph 100 wide and n tall.
        int length = vertical ? stack.getWidth() : stack.getHeight();
        double[] line = new double[vertical ? stack.getHeight() : stack.getWidth()];
        FloatProcessor kymograph = vertical ? new FloatProcessor(length, n) : new FloatProcessor(n, length);
        for (int s = 0; s < n; s++) {
            ImageProcessor ip = stack.getProcessor(s + 1);
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < line.length; j++) {
                    line[j] = vertical ? ip.getPixelValue(i, j) : ip.getPixelValue(j, i);
                }
                // The same line array is refilled for every column or row before each statistic.
                float value = (float) Geometry.getStat(projection, line);
                if (vertical) {
                    kymograph.setf(i, s, value);
                } else {
                    kymograph.setf(s, i, value);
                }
            }
        }
        // The first plane's LUT is reused, and the display range is reset to the kymograph's own
        // minimum and maximum, since projected values can fall outside the source range.
        kymograph.setLut(stack.getProcessor(1).getLut());
        kymograph.resetMinAndMax();
        return kymograph;
    }

    /**
     * The image scaled by the ratios, with an interpolation method of ImageProcessor (NONE,
     * BILINEAR, BICUBIC); title, LUT and calibrated size are kept.
     */
    public static ImagePlus resize(ImagePlus imp, double ratioW, double ratioH, int interpolationMethod)
    {
        // Sizes are rounded, so a 101-pixel width at ratio 0.5 gives 51, because 50.5 rounds up.
        int width = (int) Math.round(imp.getWidth() * ratioW);
        int height = (int) Math.round(imp.getHeight() * ratioH);
        ImageStack stack = imp.getStack();
        ImageStack resized = new ImageStack(width, height);
        for (int s = 1; s <= stack.getSize(); s++) {
            ImageProcessor ip = stack.getProcessor(s);
            // The interpolation method is set on the source processors themselves.
            ip.setInterpolationMethod(interpolationMethod);
            resized.addSlice(stack.getSliceLabel(s), ip.resize(width, height));
        }
        ImagePlus image = imp.createImagePlus();
        image.setStack(imp.getTitle(), resized);
        // Pixels shrink or grow by the ratio, so dividing the pixel size keeps the calibrated
        // size. At ratio 2 and 0.5 µm a pixel, the result has 0.25 µm a pixel.
        image.getCalibration().pixelWidth /= ratioW;
        image.getCalibration().pixelHeight /= ratioH;
        return image;
    }

    /**
     * RGB images merging the channel images (same size and slice count), each coloured by its LUT
     * within its display range, the colours adding up. A null display merges all channels into
     * one image; otherwise display[x][c] puts channel c into image x, and an image without
     * channels is left out.
     */
    public static ImagePlus[] getComposite(ImagePlus[] images, boolean[][] display)
    {
        ArrayList<ImagePlus> composites = new ArrayList<ImagePlus>();
        ImagePlus first = images[0];
        // Without display, a single pass takes every channel. With it, each row x gives one
        // composite, and entries past a row's length count as off.
        for (int x = 0; x < (display == null ? 1 : display.length); x++) {
            ArrayList<ImagePlus> channels = new ArrayList<ImagePlus>();
            for (int c = 0; c < images.length; c++) {
                if (display == null || (c < display[x].length && display[x][c])) {
                    channels.add(images[c]);
                }
            }
            // A row with no channel set adds nothing, so the result can be shorter than display,
            // or empty.
            if (channels.isEmpty()) {
                continue;
            }
            ImageStack stack = new ImageStack(first.getWidth(), first.getHeight());
            for (int s = 1; s <= first.getStackSize(); s++) {
                ColorProcessor rgb = new ColorProcessor(first.getWidth(), first.getHeight());
                for (ImagePlus channel : channels) {
                    // Each plane is turned into RGB by convertToRGB, and the results are summed
                    // with Blitter.ADD, each colour component stopping at 255.
                    rgb.copyBits(channel.getStack().getProcessor(s).convertToRGB(), 0, 0, Blitter.ADD);
                }
                stack.addSlice(first.getStack().getSliceLabel(s), rgb);
            }
            // The composite takes the first image's title and, through createImagePlus, its
            // calibration.
            ImagePlus composite = first.createImagePlus();
            composite.setStack(first.getTitle(), stack);
            composites.add(composite);
        }
        return composites.toArray(new ImagePlus[composites.size()]);
    }

    /**
     * Joins the images (same slice count) into one: combine mode 1 one above the other, 2 side by
     * side, any other mode a channel hyperstack as getHyperStack makes it.
     */
    public static ImagePlus combine(String title, ImagePlus[] images, int combineMode)
    {
        // Any mode other than 1 or 2 returns a composite hyperstack, which needs images of equal
        // size.
        if (combineMode != 1 && combineMode != 2) {
            return getHyperStack(title, images, true);
        }
        int width = 0;
        int height = 0;
        for (ImagePlus image : images) {
            // Along the join the sizes add, and across it the largest wins. Images of 100x50 and
            // 80x60 give 180x60 side by side, and 100x110 one above the other.
            width = combineMode == 2 ? width + image.getWidth() : Math.max(width, image.getWidth());
            height = combineMode == 1 ? height + image.getHeight() : Math.max(height, image.getHeight());
        }
        ImageStack stack = new ImageStack(width, height);
        for (int s = 1; s <= images[0].getStackSize(); s++) {
            // The canvas takes the type of the first image's plane. An image narrower or shorter
            // than the canvas leaves the rest of its strip blank.
            ImageProcessor ip = images[0].getStack().getProcessor(s).createProcessor(width, height);
            for (int i = 0, x = 0, y = 0; i < images.length; i++) {
                ip.insert(images[i].getStack().getProcessor(s), x, y);
                // x and y advance by the width or height of the image just placed, so each image
                // starts where the previous one ended along the join, and at 0 across it.
                x += combineMode == 2 ? images[i].getWidth() : 0;
                y += combineMode == 1 ? images[i].getHeight() : 0;
            }
            stack.addSlice(images[0].getStack().getSliceLabel(s), ip);
        }
        ImagePlus combined = images[0].createImagePlus();
        combined.setStack(title, stack);
        return combined;
    }
}
