/*
 * Builds six straight cells with two channel images each, groups them by type into a shape box
 * plot, and checks three things: the mean contour, the colour scale of each channel, and where the
 * contours land when drawn. cell and channel make the inputs. The test first reads the chart's
 * dataset, then renders the chart and compares the entity areas with the contour bounds.
 */
package com.quatetec.resultJ.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetec.resultJ.ColorScale;
import com.quatetec.resultJ.ContourShape;
import com.quatetec.resultJ.ContourShapeTest;
import com.quatetec.resultJ.Data;
import com.quatetec.resultJ.ImProcessor;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.Scale2D;
import com.quatetec.resultJ.ScaleAxis;
import com.quatetec.resultJ.ScaleBoxAndWhiskerCategoryDataset;
import com.quatetec.resultJ.ShapeItem;

import ij.process.FloatProcessor;

import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.ui.RectangleEdge;
import org.junit.Test;

/**
 * Shape box plot of straight cells: category A 1 wide, B 1.6 wide, each of three lengths, with two
 * channels of one bright block.
 */
public class BoxShapeTest
{
    static ContourShape cell(float w, float length, float ch1, float ch2)
    {
        ContourShape cell = ContourShapeTest.cell(w, length, w);
        cell.setProcessors(new ImProcessor[] {channel(ch1), channel(ch2)});
        return cell;
    }

    /**
     * Each channel is a 100 by 40 float image that is zero except for a 30 by 20 block filled with
     * the value. The block is the same in every cell, so cells differ only in its value.
     */
    static ImProcessor channel(float value)
    {
        FloatProcessor fp = new FloatProcessor(100, 40);
        fp.setRoi(20, 10, 30, 20);
        fp.setValue(value);
        fp.fill();
        ImProcessor ip = new ImProcessor(fp);
        ip.setScale(new Scale2D(20, 20));
        return ip;
    }

    @Test
    public void meanContourPerCategoryWithAScalePerChannel()
    {
        Result result = new Result("cells");
        for (int i = 0; i < 6; i++) {
            Data data = new Data();
            data.set("Type", i < 3 ? "A" : "B");
            // Rows 0 to 2 are type A with width argument 0.5, and rows 3 to 5 are type B with 0.8.
            // Lengths cycle 2, 2.2, 2.4, so each type averages 2.2. Channel 1 rises 50, 60 … 100
            // with i and channel 2 falls 200, 190 … 150.
            data.set("Shape", cell(i < 3 ? 0.5f : 0.8f, 2 + i % 3 * 0.2f, 50 + 10 * i, 200 - 10 * i));
            result.add(data);
        }
        Property p = new Property();
        p.set("Y_AXIS", "Shape");
        p.set("Z_AXIS", "Type");
        p.set("CHANNELS", "1,2");
        BoxShape box = new BoxShape(result, p);
        JFreeChart chart = box.getChart(box.getResultData(), null);
        ScaleBoxAndWhiskerCategoryDataset dataset = (ScaleBoxAndWhiskerCategoryDataset) chart.getCategoryPlot().getDataset();
        Rectangle2D[] bounds = new Rectangle2D[2];
        for (int c = 0; c < 2; c++) {
            // Row 0, column c is the mean item of category c, A then B. Its polygon is 1 or 1.6
            // wide, twice the width argument, and it keeps one map per channel.
            ShapeItem item = (ShapeItem) dataset.getItem(0, c);
            assertEquals(2.2f, item.getShape().getShortLength(), 1e-5);
            bounds[c] = item.getShape().getPolygon(0).getFloatBounds();
            assertEquals(c == 0 ? 1 : 1.6, bounds[c].getWidth(), 0.02);
            assertEquals(2, item.getMap2D().length);
        }
        // One LUT and range per channel, over the mean maps of both categories (60 and 90, 190 and 160).
        ScaleAxis[] axes = box.getListOfScaleAxes().toArray();
        assertEquals(2, axes.length);
        assertEquals("red", ((ColorScale) axes[0].getScale()).getLut());
        assertEquals("green", ((ColorScale) axes[1].getScale()).getLut());
        // Each upper bound is the larger of the two category means: 90 from B in channel 1 and 190
        // from A in channel 2.
        assertEquals(90, axes[0].getUpperBound(), 1e-3);
        assertEquals(190, axes[1].getUpperBound(), 1e-3);
        assertTrue(chart.getSubtitles().contains(axes[1].getLegend()));
        // Each contour is drawn over its extent on the value axis.
        ChartRenderingInfo info = new ChartRenderingInfo();
        chart.createBufferedImage(600, 400, info);
        Rectangle2D area = info.getPlotInfo().getDataArea();
        int n = 0;
        for (Object entity : info.getEntityCollection().getEntities()) {
            if (entity instanceof CategoryItemEntity) {
                Rectangle2D drawn = ((CategoryItemEntity) entity).getArea().getBounds2D();
                // Entities are matched to bounds in drawing order, so category A must be drawn
                // before B.
                Rectangle2D contour = bounds[n++];
                // The top of the drawn area, converted back through the range axis, must equal the
                // contour's top. The width-to-height ratio must also survive, so the contour is
                // scaled without distortion.
                assertEquals(contour.getMaxY(), chart.getCategoryPlot().getRangeAxis().java2DToValue(drawn.getMinY(), area, RectangleEdge.LEFT), 0.05);
                assertEquals(contour.getWidth() / contour.getHeight(), drawn.getWidth() / drawn.getHeight(), 0.05);
            }
        }
        assertEquals(2, n);
    }
}
