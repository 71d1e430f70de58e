/*
 * Stores Data rows in insertion order and links tables into a tree. add(row, child) files the
 * child's rows under a sub-result named after the child and tags each with the parent row's id;
 * getParentData walks that link back up through the parent Result. getResultData turns the rows
 * into a ResultData for charts: it reads plain keys or evaluates HeaderItem formulas, filters the
 * rows and keys them by series and groups. show displays the table in Swing and rebuilds the child
 * tabs from getData on each selection.
 */
package com.quatetec.resultJ;

import ij.ImagePlus;
import ij.WindowManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * A named table of Data rows. A row can own rows of a child table: the child rows of every row
 * go to one sub-result of the child's name, each child row keeping the id of its parent row.
 */
public class Result
// =============================================================================
{
    private final String name;
    private final ArrayList<Data> data = new ArrayList<Data>();
    private final LinkedHashMap<String, Result> subResults = new LinkedHashMap<String, Result>();
    /**
     * Set only on sub-results created by add(row, child). It is null for a top-level table, which
     * stops the climb in getParentData.
     */
    private Result parent;

    public Result()
// -------------------------------------------------------------------------
    {
        this("Results");
    }

    public Result(String name)
// -------------------------------------------------------------------------
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void add(Data row)
    {
        data.add(row);
        // Indices count from 1, so the first row added gets 1. A row added later to another table
        // gets that table's index in place of this one.
        row.index = data.size();
    }

    /**
     * Adds the row, and the rows of child to the row's sub-result of the same name.
     */
    public void add(Data row, Result child)
    {
        add(row);
        // The sub-result is created on first use and reused afterwards. The child rows of all rows
        // of this table share one table per child name and are told apart by their parent id.
        Result result = getSubResult(child.getName());
        if (result == null) {
            result = new Result(child.getName());
            result.parent = this;
            subResults.put(child.getName(), result);
        }
        // The child's own Data objects are moved in, not copied: their parent and index change,
        // while child still lists them.
        for (Data d : child.data) {
            d.parent = row.id;
            result.add(d);
        }
    }

    public boolean containsSubResult(String name)
    {
        return subResults.containsKey(name);
    }

    public Result getSubResult(String name)
    {
        return subResults.get(name);
    }

    /**
     * With ignoreCase, the name may differ in case, as header roots are typed by hand.
     */
    public Result getSubResult(String name, boolean ignoreCase)
    {
        // Searches in insertion order, so with ignoreCase the first name that matches in any case
        // wins.
        for (Result result : subResults.values()) {
            if (ignoreCase ? result.name.equalsIgnoreCase(name) : result.name.equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Values of heading in the rows of the parent row id, as numbers (NaN where not numeric).
     */
    public double[] getDataD(String heading, int id)
    {
        ArrayList<Object> values = new ArrayList<Object>();
        for (Data d : getData(id)) {
            values.add(d.get(heading));
        }
        return Property.toDouble(values.toArray());
    }

    private List<Data> getData(int parentId)
    {
        ArrayList<Data> list = new ArrayList<Data>();
        for (Data d : data) {
            // Keeps only the direct children of parentId; rows of deeper tables stay in their own
            // sub-results.
            if (d.parent == parentId) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * The row of the table named name (any case) that data descends from, or null.
     */
    public Data getParentData(Data data, String name)
    {
        if (parent == null) {
            return null;
        }
        // Finds the parent row by id and climbs one level per call. For tables A above B above C,
        // a C row asking for A first finds its B row, then that row's A row. The result is null
        // when a level has no row with that id.
        for (Data d : parent.data) {
            if (d.id == data.parent) {
                return parent.name.equalsIgnoreCase(name) ? d : parent.getParentData(d, name);
            }
        }
        return null;
    }

    /**
     * The values of the headings (a key or a header formula) in the rows that pass filter (a header
     * criteria; empty for every row), each row under the value of its series and groups headings
     * ("all" when the heading is empty).
     */
    public ResultData getResultData(String[] headings, String series, String groups, String filter)
    {
        ResultData resultData = new ResultData();
        HeaderItem[] items = new HeaderItem[headings.length];
        for (int i = 0; i < headings.length; i++) {
            // Headings are parsed into HeaderItems once, before the row loop, and reused for every
            // row.
            items[i] = new HeaderItem(headings[i]);
        }
        // When a filter is given, only rows whose criteria value is Boolean.TRUE pass, so false,
        // null or any non-Boolean result drops the row.
        HeaderItem criteria = (filter == null || filter.isEmpty()) ? null : new HeaderItem(filter);
        for (Data d : data) {
            if (criteria == null || Boolean.TRUE.equals(criteria.getValue(this, d))) {
                Object[] values = new Object[headings.length];
                for (int i = 0; i < headings.length; i++) {
                    // A plain key the row holds is read directly; only otherwise is the heading
                    // evaluated as a formula on the row.
                    values[i] = d.contains(headings[i]) ? d.get(headings[i]) : items[i].getValue(this, d);
                }
                resultData.add(values, getKey(d, series), getKey(d, groups));
            }
        }
        return resultData;
    }

    /**
     * The values of the x, y and z headings (axes 0, 1 and 2).
     */
    public ResultData getResultData(String x, String y, String z, String series, String groups, String filter)
    {
        return getResultData(new String[] {x, y, z}, series, groups, filter);
    }

    private static Object getKey(Data d, String heading)
    {
        Object key = (heading == null || heading.isEmpty()) ? null : d.get(heading);
        // A row that lacks the heading, or holds null under it, is also filed under
        // ResultData.ALL.
        return key == null ? ResultData.ALL : key;
    }

    /**
     * Opens the table in a window. Selecting a row shows its overlay on the current image and its
     * child rows below, one tab per sub-result.
     */
    public void show()
    {
        final JFrame frame = new JFrame(name);
        final JTable table = new JTable(getTableModel(data));
        final JTabbedPane children = new JTabbedPane();
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                int row = table.getSelectedRow();
                // Skips the intermediate events of a drag and the deselection that sets row to -1.
                if (e.getValueIsAdjusting() || row < 0) {
                    return;
                }
                // The view row is used as the index into data, which holds because the table has
                // no sorter or filter.
                Data d = data.get(row);
                ImagePlus imp = WindowManager.getCurrentImage();
                if (imp != null) {
                    imp.setOverlay(d.overlay);
                }
                // The tabs are rebuilt on every selection from the child rows whose parent is the
                // selected row's id.
                children.removeAll();
                for (Result result : subResults.values()) {
                    children.addTab(result.name, new JScrollPane(new JTable(getTableModel(result.getData(d.id)))));
                }
            }
        });
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), children);
        pane.setResizeWeight(0.5);
        frame.getContentPane().add(pane, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(600, 500);
        frame.setVisible(true);
        // Set after setVisible, since a proportional divider location only takes effect once the
        // pane has a size.
        pane.setDividerLocation(0.4);
    }

    /**
     * One column per key, in the order the rows first set them; numbers shown with 4 decimals.
     */
    private static DefaultTableModel getTableModel(List<Data> rows)
    {
        // The columns are the union of all the rows' keys: rows with keys a, b and b, c give the
        // columns a, b, c.
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        for (Data d : rows) {
            keys.addAll(d.values.keySet());
        }
        String[] header = keys.toArray(new String[0]);
        Object[][] table = new Object[rows.size()][header.length];
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < header.length; j++) {
                Object value = rows.get(i).get(header[j]);
                table[i][j] = (value instanceof Double) ? RJ.d2s((Double) value) : value;
            }
        }
        return new DefaultTableModel(table, header);
    }
}
