package com.quatetec.resultJ;

import ij.CompositeImage;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.process.LUT;

import java.io.Serializable;

/**
 * A multi-channel image with its positions, and static helpers over ImagePlus.
 */
public class ImPlus implements Serializable
// =============================================================================
{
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
        for (int s = 1; s <= n; s++) {
            for (ImagePlus image : images) {
                stack.addSlice(image.getStack().getSliceLabel(s), image.getStack().getProcessor(s));
            }
        }
        ImagePlus hyperStack = new ImagePlus(title, stack);
        hyperStack.setDimensions(images.length, n, 1);
        hyperStack.setOpenAsHyperStack(true);
        if (composite && images.length > 1) {
            CompositeImage ci = new CompositeImage(hyperStack, CompositeImage.COMPOSITE);
            for (int c = 0; c < images.length; c++) {
                ci.setChannelLut(images[c].getProcessor().getLut(), c + 1);
                ci.setPosition(c + 1, 1, 1);
                ci.setDisplayRange(images[c].getDisplayRangeMin(), images[c].getDisplayRangeMax());
            }
            ci.setPosition(1, 1, 1);
            return ci;
        }
        hyperStack.setDisplayRange(first.getDisplayRangeMin(), first.getDisplayRangeMax());
        return hyperStack;
    }
}
