/*
 * Builds a Result of 14 rows and checks the charts made from it: box plots against JFreeChart's
 * own box statistics, series colours and visibility, and, by rendering to an image, the drawn area
 * of each swarm point and violin mapped back to data values. Parameters name Length as the value,
 * Type as the category and Strain as the series, and extra key and value pairs override or add
 * settings. Expected values always come from ROWS through values(), so the table is the one source
 * of truth.
 */
package com.quatetec.resultJ.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatetec.resultJ.BoxAndWhiskerDataItem;
import com.quatetec.resultJ.BoxPlotRenderer;
import com.quatetec.resultJ.Data;
import com.quatetec.resultJ.NumberAxisExtended;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.statistics.BoxAndWhiskerCalculator;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.junit.Test;

/**
 * Box, violin and swarm charts of a Result: Length by Type, one series per Strain. Series wt has
 * the categories A, B and C, series mut only A and B.
 */
public class BoxAndWhiskerTest
{
    /**
     * wt A holds an outlying 20 beside 1 to 4, wt C has the single value 11, and mut has no C
     * rows.
     */
    static final Object[][] ROWS = {{"wt", "A", 1}, {"wt", "A", 2}, {"wt", "A", 3}, {"wt", "A", 4},
        {"wt", "A", 20}, {"wt", "B", 5}, {"wt", "B", 6}, {"wt", "B", 7}, {"wt", "C", 11},
        {"mut", "A", 2}, {"mut", "A", 4}, {"mut", "A", 6}, {"mut", "B", 8}, {"mut", "B", 9}};

    static Result result()
    {
        Result result = new Result("cells");
        for (Object[] row : ROWS) {
            Data data = new Data();
            data.set("Strain", row[0]);
            data.set("Type", row[1]);
            // Length is stored as a double, while ROWS holds integers.
            data.set("Length", ((Integer) row[2]).doubleValue());
            result.add(data);
        }
        return result;
    }

    static Property parameters(String... keyValues)
    {
        Property p = new Property();
        p.set("Y_AXIS", "Length");
        p.set("Z_AXIS", "Type");
        p.set("SERIES", "Strain");
        for (int i = 0; i < keyValues.length; i += 2) {
            p.set(keyValues[i], keyValues[i + 1]);
        }
        return p;
    }

    static JFreeChart chart(ResultChart chart)
    {
        // The chart is built from the chart's own result data, with null as the second argument.
        return chart.getChart(chart.getResultData(), null);
    }

    /**
     * Values of one strain and type in ROWS order, the expected data for a box, point or violin.
     */
    static List<Double> values(String strain, String type)
    {
        List<Double> values = new ArrayList<Double>();
        for (Object[] row : ROWS) {
            if (row[0].equals(strain) && row[1].equals(type)) {
                values.add(((Integer) row[2]).doubleValue());
            }
        }
        return values;
    }

    @Test
    public void boxPlot()
    {
        BoxAndWhisker box = new BoxAndWhisker(result(), parameters());
        JFreeChart chart = chart(box);
        // Two rows for the series wt and mut, columns for the types A, B and C.
        DefaultBoxAndWhiskerCategoryDataset dataset = (DefaultBoxAndWhiskerCategoryDataset) chart.getCategoryPlot().getDataset();
        assertEquals(2, dataset.getRowCount());
        assertEquals(Arrays.asList("A", "B", "C"), dataset.getColumnKeys());
        String[] strains = {"wt", "mut"};
        for (int row = 0; row < 2; row++) {
            for (String type : new String[] {"A", "B"}) {
                BoxAndWhiskerItem item = dataset.getItem(row, dataset.getColumnIndex(type));
                // Each box is compared with JFreeChart's calculator on the same values, outliers
                // included, and the item must keep all its raw values.
                BoxAndWhiskerItem expected = BoxAndWhiskerCalculator.calculateBoxAndWhiskerStatistics(values(strains[row], type));
                assertEquals(expected.getMean().doubleValue(), item.getMean().doubleValue(), 1e-9);
                assertEquals(expected.getMedian().doubleValue(), item.getMedian().doubleValue(), 1e-9);
                assertEquals(expected.getQ1().doubleValue(), item.getQ1().doubleValue(), 1e-9);
                assertEquals(expected.getQ3().doubleValue(), item.getQ3().doubleValue(), 1e-9);
                assertEquals(expected.getOutliers(), item.getOutliers());
                assertEquals(values(strains[row], type).size(), ((BoxAndWhiskerDataItem) item).getValues().length);
            }
        }
        // The count covers all 14 rows.
        assertEquals(ROWS.length, box.getCount());
        assertTrue(chart.getCategoryPlot().getRangeAxis() instanceof NumberAxisExtended);
        assertTrue(chart.getCategoryPlot().getRenderer() instanceof BoxPlotRenderer);
        // With GridSeries (the default) mut has an empty C box; without it, none.
        assertEquals(0, ((BoxAndWhiskerDataItem) dataset.getItem(1, 2)).getValues().length);
        CategoryPlot plot = chart(new BoxAndWhisker(result(), parameters("GridSeries", "false", "LogAxis", "true"))).getCategoryPlot();
        assertNull(((DefaultBoxAndWhiskerCategoryDataset) plot.getDataset()).getItem(1, 2));
        assertTrue(plot.getRangeAxis() instanceof LogarithmicAxis);
    }

    @Test
    public void seriesColors()
    {
        // Series 0 gets red and series 1 is set inactive, which is expected to give it a fully
        // transparent paint once updateSeriesColor has run on the built chart.
        SwarmPlot swarm = new SwarmPlot(result(), parameters("SERIES_COLOR_0", "#ff0000", "SERIES_ACTIVE_1", "false"));
        JFreeChart chart = chart(swarm);
        swarm.updateSeriesColor(chart);
        BoxAndWhiskerRenderer renderer = (BoxAndWhiskerRenderer) chart.getCategoryPlot().getRenderer();
        assertEquals(Color.RED, renderer.getSeriesPaint(0));
        assertEquals(0, ((Color) renderer.getSeriesPaint(1)).getAlpha());
    }

    /**
     * The areas of the items drawn.
     */
    static List<ChartEntity> draw(JFreeChart chart, ChartRenderingInfo info)
    {
        // Rendering into a 600 x 400 image fills info with the drawn entities, of which only the
        // category items are kept.
        chart.createBufferedImage(600, 400, info);
        List<ChartEntity> entities = new ArrayList<ChartEntity>();
        for (Object entity : info.getEntityCollection().getEntities()) {
            if (entity instanceof CategoryItemEntity) {
                entities.add((ChartEntity) entity);
            }
        }
        return entities;
    }

    @Test
    public void violinAndSwarm()
    {
        ChartRenderingInfo info = new ChartRenderingInfo();
        JFreeChart chart = chart(new SwarmPlot(result(), parameters()));
        List<ChartEntity> points = draw(chart, info);
        ValueAxis axis = chart.getCategoryPlot().getRangeAxis();
        Rectangle2D area = info.getPlotInfo().getDataArea();
        // One point per value, at its value.
        assertEquals(ROWS.length, points.size());
        for (ChartEntity point : points) {
            CategoryItemEntity item = (CategoryItemEntity) point;
            // The point's centre is mapped back through the range axis and data area and must lie
            // within 0.1 of some value of its strain and type; the row key is matched by prefix,
            // as it may hold more than the strain name.
            double y = axis.java2DToValue(point.getArea().getBounds2D().getCenterY(), area, RectangleEdge.LEFT);
            String strain = item.getRowKey().toString().startsWith("wt") ? "wt" : "mut";
            double nearest = Double.MAX_VALUE;
            for (double value : values(strain, item.getColumnKey().toString())) {
                nearest = Math.min(nearest, Math.abs(value - y));
            }
            assertEquals(0, nearest, 0.1);
        }
        // Built with the third argument 1 and then duplicated, so the duplicate has to keep the
        // violin drawing.
        chart = chart(new BoxAndWhisker(result(), parameters(), 1).duplicate());
        List<ChartEntity> violins = draw(chart, info);
        axis = chart.getCategoryPlot().getRangeAxis();
        area = info.getPlotInfo().getDataArea();
        // One violin per non-empty box, from the lowest value to the highest.
        assertEquals(5, violins.size());
        for (ChartEntity violin : violins) {
            CategoryItemEntity item = (CategoryItemEntity) violin;
            List<Double> values = values(item.getRowKey().toString().startsWith("wt") ? "wt" : "mut", item.getColumnKey().toString());
            Rectangle2D bounds = violin.getArea().getBounds2D();
            // Java2D y grows downward, so the top of the bounds maps to the largest value and the
            // bottom to the smallest.
            assertEquals(Collections.max(values), axis.java2DToValue(bounds.getMinY(), area, RectangleEdge.LEFT), 0.1);
            assertEquals(Collections.min(values), axis.java2DToValue(bounds.getMaxY(), area, RectangleEdge.LEFT), 0.1);
            // Only a box with one value, wt C's 11, may be drawn no wider than 1.
            assertTrue(bounds.getWidth() > 1 || values.size() == 1);
        }
    }
}
