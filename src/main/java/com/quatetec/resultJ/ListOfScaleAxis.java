/*
 * Keeps one ScaleAxis per index, growing the list with null gaps when a higher index is set. Reads
 * beyond the end give null, and data range updates skip indexes without an axis.
 */
package com.quatetec.resultJ;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Scale axes by index (one per channel or map layer); an index without an axis gives null.
 */
public class ListOfScaleAxis implements Serializable
// =============================================================================
{
    private final ArrayList<ScaleAxis> axes = new ArrayList<ScaleAxis>();
    private boolean active;
    private static final long serialVersionUID = 1L;

    public ScaleAxis get(int index)
    {
        return index < axes.size() ? axes.get(index) : null;
    }

    public void set(int index, ScaleAxis axis)
    {
        // Pads with nulls so that setting index 3 on an empty list leaves 0 to 2 null.
        while (axes.size() <= index) {
            axes.add(null);
        }
        axes.set(index, axis);
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void updateDataRange(int index, Range range)
    {
        ScaleAxis axis = get(index);
        if (axis != null) {
            axis.updateDataRange(range);
        }
    }

    public ScaleAxis[] toArray()
    {
        // Null gaps stay in the array at their indexes.
        return axes.toArray(new ScaleAxis[0]);
    }
}
