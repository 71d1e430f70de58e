/*
 * Builds small Results and runs ResultTestStat on them through a Property, reading the first table
 * model by column name. The defaults test the heading "value" across the series named in "strain",
 * and each test overrides keys to change the test, the headings, groups, filter or criteria. The
 * tests cover rank tests, normality, t tests that need normal samples, Bonferroni-style alpha with
 * groups, correlations for exactly two headings and the z test of proportions.
 */
package com.quatetec.resultJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ResultTestStatTest
{
    /**
     * Two 8-value samples with B shifted upward; both are expected to pass normality, as the t
     * test requires.
     */
    static final double[] A = {2.1, 2.5, 3.0, 3.2, 3.9, 4.1, 4.4, 5.0};
    static final double[] B = {3.0, 3.6, 4.2, 4.3, 4.9, 5.5, 5.8, 6.4};

    /** Rows of the keys, the values given row after row. */
    static Result result(String keys, Object... values)
    {
        // The values are taken key count at a time, so keys "a,b" with 4 values make two rows.
        String[] key = keys.split(",");
        Result result = new Result();
        for (int i = 0; i < values.length; i += key.length) {
            Data data = new Data();
            for (int k = 0; k < key.length; k++) {
                data.set(key[k], values[i + k]);
            }
            result.add(data);
        }
        return result;
    }

    /** One series per array, under the key "strain": s1, s2... */
    static Result series(double[]... samples)
    {
        Result result = new Result();
        for (int s = 0; s < samples.length; s++) {
            for (double v : samples[s]) {
                Data data = new Data();
                data.set("strain", "s" + (s + 1));
                data.set("value", v);
                // The cast binds before %, so 3.9 becomes 3, day 1, and 4.4 becomes 4, day 0.
                data.set("day", (int) v % 2);
                result.add(data);
            }
        }
        return result;
    }

    static DefaultTableModel model(Result result, int stat, String... settings)
    {
        Property property = new Property();
        property.set("STAT", stat);
        property.set("HEADINGS", "value");
        property.set("SERIES", "strain");
        for (int i = 0; i < settings.length; i += 2) {
            // Settings come in key and value pairs, set after the defaults so they override them.
            property.set(settings[i], settings[i + 1]);
        }
        return new ResultTestStat(result, property).getTableModels(true)[0];
    }

    static Object cell(DefaultTableModel model, int row, String column)
    {
        return model.getValueAt(row, model.findColumn(column));
    }

    @Test
    public void mannWhitneyComparesTheSeriesOfAHeading()
    {
        // The samples are fully separated: U is 5 x 5 = 25 and p = 0.0090 is below alpha, so h1;
        // the KS statistic D is 1.
        DefaultTableModel model = model(series(new double[]{1, 2, 3, 4, 5}, new double[]{6, 7, 8, 9, 10}),
            ResultTestStat.STAT_MANN_WHITNEY);
        assertEquals(1, model.getRowCount());
        assertEquals(1, cell(model, 0, "MannWhitney"));
        assertEquals("s1", cell(model, 0, "a"));
        assertEquals("s2", cell(model, 0, "b"));
        assertEquals(5, cell(model, 0, "<html>n<sub>b</sub></html>"));
        assertEquals(25.0, cell(model, 0, "U"));
        assertEquals(0.0090, (Double) cell(model, 0, "p-value"), 1e-4);
        assertEquals(0.05, cell(model, 0, "alpha"));
        assertTrue(cell(model, 0, "").toString().endsWith("the medians are different [h1]"));
        model = model(series(new double[]{1, 2, 3, 4, 5}, new double[]{6, 7, 8, 9, 10}), ResultTestStat.STAT_KS_TEST);
        assertEquals(1.0, cell(model, 0, "D"));
    }

    @Test
    public void shapiroWilkGivesEachVariableItsRow()
    {
        // Each series is its own variable and row; the second, with 50 far from its 1s and 2, gets
        // W = 0.40 and fails.
        DefaultTableModel model = model(series(new double[]{1, 2, 3, 4, 5}, new double[]{1, 1, 1, 1, 1, 1, 1, 2, 50}),
            ResultTestStat.STAT_SHAPIRO_WILK);
        assertEquals(2, model.getRowCount());
        assertEquals(0.98676, (Double) cell(model, 0, "W"), 1e-4);
        assertEquals(0.9672, (Double) cell(model, 0, "p-value"), 1e-3);
        assertTrue(cell(model, 0, "").toString().endsWith("is normally distributed [h0]"));
        assertEquals(0.4005, (Double) cell(model, 1, "W"), 1e-3);
        assertTrue(cell(model, 1, "").toString().endsWith("is not normally distributed [h1]"));
    }

    @Test
    public void tTestRunsOnlyWhenBothSamplesPassNormality()
    {
        DefaultTableModel model = model(series(A, B), ResultTestStat.STAT_T_TEST);
        assertEquals(-2.2103, (Double) cell(model, 0, "t"), 1e-4);
        assertEquals(0.0446, (Double) cell(model, 0, "p-value"), 1e-4);
        assertTrue(cell(model, 0, "").toString().endsWith("the means are different [h1]"));
        // A sample that fails normality leaves t as NaN and the result as no difference, h0.
        model = model(series(A, new double[]{1, 1, 1, 1, 1, 1, 1, 2, 50}), ResultTestStat.STAT_T_TEST);
        assertTrue(Double.isNaN((Double) cell(model, 0, "t")));
        assertTrue(cell(model, 0, "").toString().endsWith("[h0]"));
        // two headings: each heading is a variable over all series
        Object[] rows = new Object[A.length * 2];
        for (int i = 0; i < A.length; i++) {
            rows[2 * i] = A[i];
            rows[2 * i + 1] = B[i];
        }
        model = model(result("a,b", rows), ResultTestStat.STAT_T_TEST_PAIRED, "HEADINGS", "a,b", "SERIES", "");
        assertEquals("b", cell(model, 0, "b"));
        assertEquals(-17.1417, (Double) cell(model, 0, "t"), 1e-4);
    }

    @Test
    public void groupsSplitTheRowsAndAlphaIsCorrectedAboveTwoVariables()
    {
        Result result = series(A, B, new double[]{2, 3, 4, 5, 6, 7, 300});
        // Rows are split by the parity of the day, after the filter value < 100.
        DefaultTableModel model = model(result, ResultTestStat.STAT_MANN_WHITNEY, "GROUPS", "day", "FILTER",
            "value < 100");
        // 3 series give 3 pairs in each of the 2 groups, numbered from 1 in each group
        assertEquals(6, model.getRowCount());
        assertEquals(0, cell(model, 0, "group"));
        assertEquals(3, cell(model, 2, "MannWhitney"));
        assertEquals(1, cell(model, 3, "group"));
        assertEquals(1, cell(model, 3, "MannWhitney"));
        // Alpha is divided by the 3 pairs that 3 variables make.
        assertEquals(0.05 / 3, (Double) cell(model, 0, "alpha*"), 1e-12);
        // s3 in group 1 has 3, 5 and 7: 300 is filtered out
        assertEquals(3, cell(model, 4, "<html>n<sub>b</sub></html>"));
    }

    @Test
    public void correlationsAreForExactlyTwoHeadings()
    {
        // x is 1 to 4, y is 3, 5, 7 and 20, and z alternates 0 and 1.
        Result result = result("x,y,z", 1.0, 3.0, 0.0, 2.0, 5.0, 1.0, 3.0, 7.0, 0.0, 4.0, 20.0, 1.0);
        DefaultTableModel model = model(result, ResultTestStat.STAT_PEARSON, "HEADINGS", "x,y", "SERIES", "");
        assertEquals(4, cell(model, 0, "n"));
        // y rises with x but 20 lies far off the line, so Pearson r = 0.89 is not significant with
        // 4 points; the ranks keep the same order, so Spearman r = 1, with no p-value column.
        assertEquals(0.8914, (Double) cell(model, 0, "r"), 1e-4);
        assertEquals(0.1086, (Double) cell(model, 0, "p-value"), 1e-4);
        model = model(result, ResultTestStat.STAT_SPEARMAN, "HEADINGS", "x,y", "SERIES", "");
        assertEquals(1.0, (Double) cell(model, 0, "r"), 1e-12);
        assertEquals(-1, model.findColumn("p-value"));
        // Three headings give no rows.
        assertEquals(0, model(result, ResultTestStat.STAT_PEARSON, "HEADINGS", "x,y,z", "SERIES", "").getRowCount());
    }

    @Test
    public void zTestComparesTheProportionsThatPassTheCriteria()
    {
        Result result = series(new double[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, new double[]{1, 2, 3, 4, 6, 7, 8, 9, 10, 11});
        // the criteria passes for 5 values of s1 and 6 of s2; with > 7, 3 and 4
        DefaultTableModel model = model(result, ResultTestStat.STAT_Z_TEST, "CRITERIA", "value > 7");
        assertEquals(0.3, cell(model, 0, "<html>p<sub>a</sub></html>"));
        assertEquals(0.4, cell(model, 0, "<html>p<sub>b</sub></html>"));
        assertEquals(0.35, (Double) cell(model, 0, "p"), 1e-12);
        assertEquals(-0.4688, (Double) cell(model, 0, "z"), 1e-4);
        assertEquals(0.6392, (Double) cell(model, 0, "p-value"), 1e-4);
        model = model(result, ResultTestStat.STAT_Z_TEST, "CRITERIA", "value > 7", "PVALUE_MODE", "1");
        // PVALUE_MODE 1 halves the p-value: 0.3196 = 0.6392 / 2.
        assertEquals(0.3196, (Double) cell(model, 0, "p-value"), 1e-4);
    }
}
