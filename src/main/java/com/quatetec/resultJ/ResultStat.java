/*
 * Holds the settings a statistic subclass reads, parsed once from the Property in the constructor.
 * Subclasses supply the name, the type, the copy and the table models returned by getTableModels.
 */
package com.quatetec.resultJ;

import javax.swing.table.DefaultTableModel;

/**
 * A statistic computed on a Result and shown as table models. Its settings come from the
 * parameters: STAT (the statistic's index), HEADINGS (comma separated), SERIES and GROUPS (the
 * headings whose values split the rows), FILTER (a header criteria the rows must pass) and CRITERIA
 * (the heading some statistics read instead of HEADINGS).
 */
public abstract class ResultStat
// =============================================================================
{
    protected Result result;
    protected Result resultModel;
    protected Property parameters;
    protected int stat;
    protected String[] aHeading;
    protected String series;
    protected String groups;
    protected String filter;
    protected String criteria;
    protected DefaultTableModel[] dataModels;

    public ResultStat(Result result, Property parameters)
// -------------------------------------------------------------------------
    {
        this.result = result;
        // result and resultModel start as the same Result.
        this.resultModel = result;
        this.parameters = parameters;
        // STAT defaults to 0, the first statistic.
        stat = parameters.getI("STAT", 0);
        String headings = parameters.getS("HEADINGS", "");
        // The text is split on commas as written, so spaces stay part of the names. The empty
        // check gives no headings instead of one empty name.
        aHeading = headings.isEmpty() ? new String[0] : headings.split(",");
        series = parameters.getS("SERIES", "");
        groups = parameters.getS("GROUPS", "");
        filter = parameters.getS("FILTER", "");
        criteria = parameters.getS("CRITERIA", "");
    }

    /**
     * Label of a heading in the statistic's rows.
     */
    public Object getHeading(String heading)
    {
        return heading;
    }

    public abstract String getStatName();

    public abstract ResultStat duplicate();

    public abstract DefaultTableModel[] getTableModels(boolean update);

    public abstract String getType();
}
