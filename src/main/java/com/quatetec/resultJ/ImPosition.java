/*
 * Immutable coordinate of one image plane, holding channel, position, z slice and frame indices
 * plus an optional owning ImPlus. Instances are built directly, from an ImageJ Roi, or derived
 * from another one with a new channel or an interpolated index.
 */
package com.quatetec.resultJ;

import ij.gui.Roi;

import java.io.Serializable;

public class ImPosition implements Serializable {

    public final int position;
    public final int channel;
    public final int slice;
    public final int frame;
    public final ImPlus parent;

    public ImPosition() {
        this(null, 0, 0, 0, 0);
    }

    public ImPosition(int channel, int position, int zSlice, int frame) {
        this(null, channel, position, zSlice, frame);
    }

    public ImPosition(ImPlus parent, int channel, int position, int zSlice, int frame) {
        this.parent = parent;
        this.position = position;
        this.channel = channel;
        this.slice = zSlice;
        this.frame = frame;
    }

    public ImPlus getParent() {
        return parent;
    }

    public int getPosition() {
        return position;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * A negative channel index is what reports the binary layer as active.
     */
    public boolean isBinaryActive() {
        return channel < 0;
    }

    public int getSlice() {
        return slice;
    }

    public int getFrame() {
        return frame;
    }

    public ImPosition copyNewChannel(int channel) {
        return new ImPosition(parent, channel, position, slice, frame);
    }

    @Override
    public String toString() {
        return "[c=" + channel + ";p=" + position + ";s=" + slice + ";f=" + frame + "]";
    }

    /**
     * Returns a copy with the position set to the given value and, when the
     * slices differ, the slice as well; otherwise the frame.
     *
     * @param pos position to compare with
     * @param val interpolated value
     * @return the interpolated position
     */
    public ImPosition interpolate(ImPosition pos, int val) {
        // Example: slices 2 and 5 with val 3 give position 3, slice 3 and this frame; with equal
        // slices, position and frame both become 3.
        return (slice != pos.slice)
                ? new ImPosition(parent, channel, val, val, frame)
                : new ImPosition(parent, channel, val, slice, val);
    }

    public static ImPosition getImPosition(Roi roi) {
        return (roi != null)
                ? new ImPosition(roi.getCPosition(), roi.getPosition(), roi.getZPosition(), roi.getTPosition())
                : new ImPosition();
    }

    public boolean isRoiActive(Roi roi) {
        // Any roi counts as active when the parent is a channel stack; otherwise the roi's 1-based
        // T and Z positions must equal this frame and slice plus one, e.g. frame 0 matches T
        // position 1.
        boolean activeChannel = parent != null && parent.isChannelStack();
        if (activeChannel) {
            return true;
        }
        return roi.getTPosition() == frame + 1 && roi.getZPosition() == slice + 1;
    }
}
