/*
 * Keeps three index-aligned lists with one entry per added row: the heading values, the series key
 * and the group key. Queries pick row indices by series and group through isIn, then return either
 * one heading (getO, getD, getScorable) or whole rows (getP). It also caches one chart dataset per
 * group so that charts can reuse it.
 */
package com.quatetec.resultJ;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.jfree.data.general.AbstractDataset;

/**
 * Values taken out of a Result for some headings, one row per Data, each row under a series key
 * and a group key. ALL ("all") in place of a key selects every series or group.
 */
public class ResultData
// =============================================================================
{
    public static final String ALL = "all";
    private final ArrayList<Object[]> values = new ArrayList<Object[]>();
    private final ArrayList<Object> series = new ArrayList<Object>();
    private final ArrayList<Object> groups = new ArrayList<Object>();
    private final HashMap<Object, AbstractDataset> datasets = new HashMap<Object, AbstractDataset>();

    /**
     * Appending to all three lists together keeps them aligned, so row i of values belongs to
     * series i and group i.
     */
    void add(Object[] row, Object serie, Object group)
    {
        values.add(row);
        series.add(serie);
        groups.add(group);
    }

    /**
     * Values of the heading index in the rows of serie and group.
     */
    public Object[] getO(int heading, Object serie, Object group)
    {
        Object[] rows = getP(serie, group);
        for (int i = 0; i < rows.length; i++) {
            // Overwrites the entries of the fresh array returned by getP, not the stored rows.
            rows[i] = ((Object[]) rows[i])[heading];
        }
        return rows;
    }

    /**
     * True when row i is in serie and group; a null group is every group.
     */
    private boolean isIn(int i, Object serie, Object group)
    {
        // serie must not be null, while group may be.
        return (ALL.equals(serie) || serie.equals(series.get(i))) && (group == null || ALL.equals(group) || group.equals(groups.get(i)));
    }

    /**
     * The values of all the headings in each row of serie and group, index-aligned with getO.
     */
    public Object[] getP(Object serie, Object group)
    {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < values.size(); i++) {
            if (isIn(i, serie, group)) {
                list.add(values.get(i));
            }
        }
        return list.toArray();
    }

    /**
     * The Scorable values of the heading index in the rows of group, all series, each given its
     * series.
     */
    public Scorable[] getScorable(int heading, Object group)
    {
        ArrayList<Scorable> list = new ArrayList<Scorable>();
        for (int i = 0; i < values.size(); i++) {
            // Values that are not Scorable, including null, are skipped, so the result can be
            // shorter than the group's row count.
            if (isIn(i, ALL, group) && values.get(i)[heading] instanceof Scorable) {
                Scorable item = (Scorable) values.get(i)[heading];
                // The stored item objects themselves get their series set, so they keep it
                // afterwards.
                item.setSeries(series.get(i));
                list.add(item);
            }
        }
        return list.toArray(new Scorable[0]);
    }

    /**
     * The dataset a chart made of group, kept to be reused, or null.
     */
    public AbstractDataset getDataset(Object group)
    {
        return datasets.get(group);
    }

    public void setDataset(Object group, AbstractDataset dataset)
    {
        datasets.put(group, dataset);
    }

    public double[] getD(int heading, Object serie, Object group)
    {
        return Property.toDouble(getO(heading, serie, group));
    }

    /**
     * The series keys, in the order of their first row.
     */
    public Object[] series()
    {
        return getUniqueObject(series.toArray());
    }

    /**
     * The key of serie in a chart dataset, with its item count.
     */
    public SeriesTitle getSeriesHeading(Object serie, int count)
    {
        return new SeriesTitle(serie, count);
    }

    public Object[] groups()
    {
        return getUniqueObject(groups.toArray());
    }

    public int groupsCount()
    {
        // Recomputes the unique groups on every call.
        return groups().length;
    }

    public static Object[] getUniqueObject(Object[] values)
    {
        // Removes duplicates by equals and keeps the order of first occurrence: a, b, a gives a,
        // b.
        return new LinkedHashSet<Object>(Arrays.asList(values)).toArray();
    }

    /**
     * The values whose key (at the same index) equals category.
     */
    public static Object[] getSubData(Object category, Object[] keys, Object[] values)
    {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < keys.length; i++) {
            // category must not be null. Keys and values are read at the same index, so values
            // must be at least as long as keys.
            if (category.equals(keys[i])) {
                list.add(values[i]);
            }
        }
        return list.toArray();
    }
}
