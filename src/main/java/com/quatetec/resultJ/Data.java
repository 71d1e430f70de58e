package com.quatetec.resultJ;

import ij.gui.Overlay;

import java.util.LinkedHashMap;

/**
 * One row of a Result: values by heading, in the order they were set, and the overlay that shows
 * the row on its image. id is unique to the row; a row of a child table keeps the id of its
 * parent row.
 */
public class Data
// =============================================================================
{
    private static int count = 0;
    public final int id;
    int parent = -1;
    int index;
    final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
    Overlay overlay;

    public Data()
// -------------------------------------------------------------------------
    {
        id = ++count;
    }

    public void set(String key, Object value)
    {
        values.put(key, value);
    }

    public Object get(String key)
    {
        return values.get(key);
    }

    public boolean contains(String key)
    {
        return values.containsKey(key);
    }

    /**
     * Row number in its table, from 1.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Adds the overlay's elements to the row's overlay.
     */
    public void addOverlay(Overlay overlay)
    {
        if (this.overlay == null) {
            this.overlay = new Overlay();
        }
        for (int i = 0; i < overlay.size(); i++) {
            this.overlay.add(overlay.get(i));
        }
    }
}
