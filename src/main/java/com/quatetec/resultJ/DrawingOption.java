/*
 * Holds immutable drawing settings; the channel is stored 1-based so that 0 can mean no channel,
 * and the two accessors turn that into a flag and a 0-based index.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * How scorable items are drawn: shape mode, channel (1-based, 0 for none) and orientation.
 */
public class DrawingOption implements Serializable
// =============================================================================
{
    public final int mode;
    public final int channel;
    public final int orientation;
    private static final long serialVersionUID = 1L;

    public DrawingOption()
// -------------------------------------------------------------------------
    {
        this(0, 0, 0);
    }

    public DrawingOption(int mode, int channel, int orientation)
// -------------------------------------------------------------------------
    {
        this.mode = mode;
        this.channel = channel;
        this.orientation = orientation;
    }

    public boolean isChannelActive()
    {
        return channel > 0;
    }

    /**
     * Returns -1 for channel 0, so callers check isChannelActive first; channel 3 gives index 2.
     */
    public int getChannelIndex()
    {
        return channel - 1;
    }
}
