/*
 * Resolves a statistic by name and applies it to one column of a result. getFunction matches the
 * name against the statistic names with every non-letter stripped, ignoring case, and keeps the
 * index of the match. getValue then passes the values of that heading for the child rows of an id
 * to Geometry.getStat with that index.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * A statistic over one heading of a row's child rows, for headers such as "intensity.mean(fit)".
 * Its names are those of Geometry.STATISTIC_NAME without spaces and signs, in any case.
 */
public class HeaderFunction implements Serializable
// =============================================================================
{
    private final int stat;
    private static final long serialVersionUID = 1L;

    private HeaderFunction(int stat)
// -------------------------------------------------------------------------
    {
        this.stat = stat;
    }

    /**
     * The statistic named instruction over count = 1 heading, or null.
     */
    public static HeaderFunction getFunction(String instruction, int count)
    {
        // The loop starts at index 1, so the name at index 0 is never matched. A count other than
        // 1 ends the loop at once and gives null.
        for (int i = 1; i < Geometry.STATISTIC_NAME.length && count == 1; i++) {
            if (Geometry.STATISTIC_NAME[i].replaceAll("[^a-zA-Z]", "").equalsIgnoreCase(instruction)) {
                return new HeaderFunction(i);
            }
        }
        return null;
    }

    /**
     * The statistic of the heading args[0] over the rows of result whose parent row is id.
     */
    public Object getValue(Result result, int id, String[] args)
    {
        return (result != null) ? Geometry.getStat(stat, result.getDataD(args[0], id)) : null;
    }
}
