/*
 * Builds one Result whose second row has a name, an area of 4 and a child table "intensity" of
 * three rows, then checks what HeaderItem.getValue returns for header texts read against that row.
 * The headers cover constants, quoted text, keys, functions, arithmetic, logic and lookups into
 * the child table or back to the parent. Unknown keys, functions or children are expected to give
 * null rather than throw. Criteria.evalCriteria is checked on its own for how its operators bind
 * and how it compares texts.
 */
package com.quatetec.resultJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HeaderItemTest
{
    /**
     * Instance fields, so each test method gets a freshly built fixture and a change such as area2
     * does not leak into another test.
     */
    Result result = new Result();
    Data row = new Data();
    /**
     * Left pointing at the last child row built (time 45, fit 30); the lookups made from a child
     * row depend on that.
     */
    Data child;

    /** A row with area 4 and a child table of 3 times, as Measure Stack makes them. */
    public HeaderItemTest()
    {
        // An empty first row, so the tested row is not the first row of the table.
        result.add(new Data());
        row.set("name", "cell12-cell7");
        row.set("area", 4.0);
        Result intensity = new Result("intensity");
        for (int t = 1; t <= 3; t++) {
            child = new Data();
            child.set("time", 15.0 * t);
            child.set("fit", 10.0 * t);
            intensity.add(child);
        }
        result.add(row, intensity);
    }

    /**
     * Evaluates the header for the parent row, against the whole result.
     */
    Object value(String header)
    {
        return new HeaderItem(header).getValue(result, row);
    }

    @Test
    public void headersGiveTheRowsValues()
    {
        assertEquals(12.5, value("12.5"));
        assertEquals("wt", value("'wt'"));
        assertEquals("cell12-cell7", value("name"));
        // sqrt of the area 4 gives 2.0, and MAX(area,3) keeps the larger value, 4.0.
        assertEquals(2.0, value("sqrt(area)"));
        assertEquals(4.0, value("MAX(area,3)"));
        // The third argument picks which match is used: the name holds cell12 then cell7, so 2
        // gives "7" and the default gives the first, "12".
        assertEquals("7", value("REGEX('cell(\\d+)',name,2)"));
        assertEquals("12", value("REGEX('cell(\\d+)',name)"));
        // 4 * 2 + 1 = 9; the comparisons give 4 > 3 and 4 < 5, so true, and neither 4 > 5 nor 4 <
        // 3, so false.
        assertEquals(9.0, value("area*2+1"));
        assertEquals(true, value("area > 3 and area < 5"));
        assertEquals(false, value("area > 5 or area < 3"));
        // Mean of fit 10, 20 and 30 is 20 and the maximum of time 15, 30 and 45 is 45; the
        // capitals in "Intensity.MAX" are expected to make no difference.
        assertEquals(20.0, value("intensity.mean(fit)"));
        assertEquals(45.0, value("Intensity.MAX(time)"));
        assertEquals(30.0, value("intensity.time"));
        // from a child row, ROOT.KEY reads its parent row
        Result children = result.getSubResult("intensity");
        // Read from the last child row: the parent's name, the parent's INDEX of 2, and the
        // child's own time of 45.
        assertEquals("cell12-cell7", new HeaderItem("Results.name").getValue(children, child));
        assertEquals(2, new HeaderItem("results.INDEX").getValue(children, child));
        assertEquals(45.0, new HeaderItem("intensity.time").getValue(children, child));
    }

    @Test
    public void formulasTagWholeNamesAndXorIsExclusive()
    {
        row.set("area2", 3.0);
        // 3 * 4 = 12, which needs area2 read as one whole key rather than area followed by 2.
        assertEquals(12.0, value("area2*area"));
        // Both sides are true, so exclusive or gives false where or would give true.
        assertEquals(false, value("area > 3 xor area < 5"));
    }

    @Test
    public void missingValuesAndNamesGiveNull()
    {
        // Each of these is expected to give null: an unknown key, an unknown function, arithmetic
        // on a missing value, a pattern with no match, a missing child table and median called
        // with two arguments.
        assertNull(value("volume"));
        assertNull(value("unknown(area)"));
        assertNull(value("volume*2"));
        assertNull(value("REGEX('x(\\d+)',name)"));
        assertNull(value("nochild.mean(fit)"));
        assertNull(value("intensity.median(fit,time)"));
        // From the child table a root key of "cells" is not recognised, unlike "Results" above.
        assertNull(new HeaderItem("cells.name").getValue(result.getSubResult("intensity"), child));
    }

    @Test
    public void criteriaBindAndBeforeOrAndCompareTexts()
    {
        // Traced with && before ||: 1 > 2 || (3 > 2 && 1 > 2) is false || false, so false.
        assertEquals(false, Criteria.evalCriteria("1 > 2 || 3 > 2 && 1 > 2"));
        assertEquals(true, Criteria.evalCriteria("(1 > 2 || 3 > 2) && 'a b' != 'a'"));
        // 2 + 3 >= 5 holds, and the bare word wt is expected to equal the quoted text 'wt'.
        assertEquals(true, Criteria.evalCriteria("2+3 >= 5 && wt == 'wt'"));
        // NaN equals nothing, not even itself, as with Java doubles.
        assertEquals(false, Criteria.evalCriteria("NaN == NaN"));
    }
}
