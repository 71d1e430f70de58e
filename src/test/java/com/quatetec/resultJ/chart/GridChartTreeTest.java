/*
 * Builds profiles of two shapes in up to three series, clusters them with a tree, and checks the
 * grid chart of each cluster's share per series. getResult and getParameters make the inputs, and
 * cell reads one grid value back from the dataset. The tests check the values, the tree styles on
 * both axes, the colours through the scale axis, and reuse of the dataset's tree when the
 * parameters change.
 */
package com.quatetec.resultJ.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quatetec.resultJ.ColorScale;
import com.quatetec.resultJ.Data;
import com.quatetec.resultJ.NumberArray;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultData;
import com.quatetec.resultJ.ScaleAxis;
import com.quatetec.resultJ.ScaleTreeGridDataset;
import com.quatetec.resultJ.TreeAxis;
import com.quatetec.resultJ.TreeRenderer;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.data.xy.XYZDataset;
import org.junit.Test;

/**
 * Profiles of two kinds (a central peak, A, and peaks at both ends, B) in series S1 (3 A, 1 B), S2
 * (1 A, 3 B) and S3 (2 A, 2 B), clustered with a threshold that keeps each kind one cluster.
 */
public class GridChartTreeTest
{
    static Result getResult(int seriesCount)
    {
        Result result = new Result();
        // Each row gives a series' count of kind A, then kind B. With all three series there are
        // 12 profiles.
        int[][] kinds = {{3, 1}, {1, 3}, {2, 2}};
        int n = 0;
        for (int s = 0; s < seriesCount; s++) {
            for (int k = 0; k < 2; k++) {
                for (int i = 0; i < kinds[s][k]; i++) {
                    // n runs over all rows, so the second value cycles 1, 1.1, 1.2. Profiles of
                    // one kind therefore differ slightly, while the two kinds differ by 4 at three
                    // positions.
                    double e = 0.1 * (n++ % 3);
                    Data row = new Data();
                    row.set("Profile", new NumberArray(k == 0 ? new double[] {1, 1 + e, 5, 1, 1} : new double[] {5, 1 + e, 1, 1, 5}));
                    row.set("Strain", "S" + (s + 1));
                    result.add(row);
                }
            }
        }
        return result;
    }

    static Property getParameters()
    {
        Property p = new Property();
        p.set("X_AXIS", "Profile");
        p.set("SERIES", "Strain");
        p.set("TREE_THRESHOLD", 0.2);
        p.set("TREE_COLOR", Color.RED);
        p.set("SCALE_LUT", "Fire");
        return p;
    }

    /**
     * The value of the cell at row and column of a grid dataset.
     */
    static double cell(XYZDataset dataset, int row, int column)
    {
        // Scans series 0 for the item whose x is the column and whose y is the row. It returns NaN
        // when there is none, which fails any assertEquals against a number.
        for (int i = 0; i < dataset.getItemCount(0); i++) {
            if (dataset.getXValue(0, i) == column && dataset.getYValue(0, i) == row) {
                return dataset.getZValue(0, i);
            }
        }
        return Double.NaN;
    }

    @Test
    public void gridOfTheRatioOfEachClusterPerSeries() throws Exception
    {
        Property p = getParameters();
        GridChartTree chart = new GridChartTree(getResult(3), p);
        ResultData data = chart.getResultData();
        JFreeChart jChart = chart.getChart(data, null);
        XYPlot plot = jChart.getXYPlot();
        ScaleTreeGridDataset dataset = (ScaleTreeGridDataset) plot.getDataset();

        // Two clusters (columns), three series (rows) ordered by their own tree.
        Object[] rows = dataset.getRowKeys();
        assertEquals(2, dataset.getColumnKeys().length);
        assertEquals(3, rows.length);
        assertNotNull(dataset.getRangeAxisTree());
        // Column keys are cluster profiles. A value above 3 at index 2 marks the central peak, so
        // a is the column of kind A.
        int a = ((NumberArray) dataset.getColumnKeys()[0]).getFloatValue(2) > 3 ? 0 : 1;
        // Share of kind A per series: S1 has 3 of 4, or 0.75; S2 has 1 of 4; S3 has 2 of 4.
        double[] expected = {0.75, 0.25, 0.5};
        for (int r = 0; r < rows.length; r++) {
            // Rows follow tree order, so the series index is recovered from the key: S2 gives 1.
            int s = Integer.parseInt(rows[r].toString().substring(1)) - 1;
            assertEquals(expected[s], cell(dataset, r, a), 1e-6);
            assertEquals(1 - expected[s], cell(dataset, r, 1 - a), 1e-6);
        }

        // The trees are drawn on both axes, with the styles of the parameters.
        TreeAxis domain = (TreeAxis) plot.getDomainAxis();
        TreeAxis range = (TreeAxis) plot.getRangeAxis();
        assertEquals(Color.RED, domain.getRenderer().getTreeColor());
        assertEquals(Color.RED, range.getRenderer().getTreeColor());
        Property back = new Property();
        // setTo writes the renderer's styles back into a Property. Reading TREE_STROKE_WIDTH with
        // a default of -1 and getting 0 shows that it was written.
        domain.getRenderer().setTo(back);
        assertEquals(Color.RED, new TreeRenderer(back).getTreeColor());
        assertEquals(0f, back.getF("TREE_STROKE_WIDTH", -1), 0);

        // The cells take the colours of the scale axis, whose range spans the values.
        ScaleAxis scaleAxis = chart.getListOfScaleAxes().get(0);
        assertEquals(0.25, scaleAxis.getLowerBound(), 1e-6);
        assertEquals(0.75, scaleAxis.getUpperBound(), 1e-6);
        ColorScale scale = (ColorScale) scaleAxis.getScale();
        XYBlockRenderer renderer = (XYBlockRenderer) plot.getRenderer();
        // The renderer's paint scale must give the same colour as the ColorScale over the axis
        // range 0.25 to 0.75.
        assertEquals(scale.getPaint(0.75, 0.25, 0.75), renderer.getPaintScale().getPaint(0.75));

        // Rendering must finish without throwing.
        jChart.createBufferedImage(600, 400);

        // The dataset is kept on the data, and its tree reused with the new parameters.
        p.set("TREE_THRESHOLD", 0);
        // No Result is passed, so the dataset can only come from data. A threshold of 0 makes
        // every profile its own cluster, which gives 12 columns.
        ScaleTreeGridDataset again = (ScaleTreeGridDataset) new GridChartTree(null, p).getDataset(data, null);
        assertSame(dataset.getDomainAxisTree(), again.getDomainAxisTree());
        assertEquals(12, again.getColumnKeys().length);
    }

    @Test
    public void rowsKeepTheirOrderWithTwoSeries()
    {
        GridChartTree chart = new GridChartTree(getResult(2), getParameters());
        ScaleTreeGridDataset dataset = (ScaleTreeGridDataset) chart.getDataset(chart.getResultData(), null);
        // With only two series no tree is built on the rows, so they stay in S1, S2 order.
        assertNull(dataset.getRangeAxisTree());
        assertArrayEquals(new Object[] {"S1", "S2"}, dataset.getRowKeys());
    }
}
