/*
 * Wraps each channel processor of one position in an ImFiltered, so that each filtered copy is
 * built once and then reused. Both getters check the index range and the empty slot, and return
 * null instead of failing. The mask is only stored alongside the channels for callers. The
 * detected channel is kept as a public field.
 */
package com.quatetec.resultJ;

import ij.process.ImageProcessor;

/**
 * The channel processors of one image position, each with its cache of filtered copies.
 */
public class ImChannel
// =============================================================================
{
    public final int channel;
    private final ImFiltered[] channels;
    private ImageProcessor mask;

    /**
     * @param channel the channel the objects were detected in
     * @param channels one processor a channel; a slot may be null
     */
    public ImChannel(int channel, ImageProcessor[] channels)
// -------------------------------------------------------------------------
    {
        this.channel = channel;
        this.channels = new ImFiltered[channels.length];
        for (int i = 0; i < channels.length; i++) {
            // A null input slot stays null, so both getters report that channel as absent instead
            // of throwing.
            this.channels[i] = channels[i] != null ? new ImFiltered(channels[i]) : null;
        }
    }

    /**
     * Sets the binary mask of the detected objects.
     */
    public void setMask(ImageProcessor mask)
    {
        this.mask = mask;
    }

    /**
     * The processor of the channel, or null when there is none.
     */
    public ImageProcessor getProcessor(int channel)
    {
        return channel >= 0 && channel < channels.length && channels[channel] != null ? channels[channel].getProcessor() : null;
    }

    /**
     * The channel filtered by filter, computed once a filter; null when there is no such channel.
     */
    public ImageProcessor getFilteredProcessor(int channel, ImFilter filter, boolean light)
    {
        return channel >= 0 && channel < channels.length && channels[channel] != null ? channels[channel].getFilteredProcessor(filter, light) : null;
    }
}
