/*
 * Builds a JFreeChart category box plot from ResultData. getDataset groups each series' column-1
 * values by the distinct column-2 entries, or by categories shared across all series when
 * GridSeries is on. getItem turns each group into box-and-whisker statistics. getChart wires the
 * dataset to a category axis, a linear or logarithmic number axis and one BoxPlotRenderer per
 * series. The mode given at construction goes to both the renderer and every data item.
 * updateSeriesColor restyles an existing chart's main renderer from the current series settings.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.BoxAndWhiskerDataItem;
import com.quatetec.resultJ.BoxPlotRenderer;
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.JChart;
import com.quatetec.resultJ.ListOfScaleAxis;
import com.quatetec.resultJ.NumberAxisExtended;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;
import com.quatetec.resultJ.ResultData;
import com.quatetec.resultJ.ScaleBoxAndWhiskerCategoryDataset;
import com.quatetec.resultJ.SeriesLabel;
import com.quatetec.resultJ.SeriesTitle;
import com.quatetec.resultJ.ShapePoint;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.BoxAndWhiskerToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.statistics.BoxAndWhiskerCalculator;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

public class BoxAndWhisker extends ResultChart implements Serializable {
	public static String[] FIELDS = { "BoxPlot", "", "Data", "Categories",
			"Series", "Grid", "Criteria", "Legend", "Colors" };
	public static String[] CHECKBOXES = { "Box", "Filled", "Mean", "Median",
			"Whisker", "Outliers", "LogAxis", "GridSeries" };
	/**
	 * Default states for CHECKBOXES, matched by position: Box, Mean, Median, Whisker and
	 * GridSeries start on.
	 */
	public static boolean[] CHECKBOXES_DEFAULT = { true, false, true, true,
			true, false, false, true };
	public static String ICON = "Whisker_icon";

	/**
	 * Transient, so it is not serialized; getChart clears and refills it unless multiChart is set.
	 */
	public transient DefaultBoxAndWhiskerCategoryDataset dataset;
	private int mode; // 0:boxplot, 1:violinplot, 4:swarmplot
	private static final long serialVersionUID = 1L;

	public BoxAndWhisker(Property parameters) {
		this(null, parameters);
	}

	public BoxAndWhisker(Result result, Property parameters) {
		this(result, parameters, 0);
	}

	public BoxAndWhisker(Result result, Property parameters, int mode) {
		super(result, parameters);
		this.mode = mode;
	}

	@Override
	public ResultChart duplicate() {
		return new BoxAndWhisker(result, parameters, mode);
	}

	@Override
	public JFreeChart getChart(ResultData data, Object group) {
		// Passing null makes getDataset create a new dataset, so with multiChart each chart gets
		// its own; otherwise the stored dataset is cleared and reused.
		dataset = getDataset(multiChart ? null : dataset, data, group);
		CategoryAxis catAxis = new CategoryAxis(getLabelAxis(2));
		NumberAxis numAxis = isActive("LogAxis") ? new LogarithmicAxis(
				getLabelAxis(1)) : new NumberAxisExtended(getLabelAxis(1));
		// Zero is not forced into the axis range, so the axis fits the data.
		numAxis.setAutoRangeIncludesZero(false);
		CategoryItemRenderer renderer = new BoxAndWhiskerRenderer();
		((BoxAndWhiskerRenderer) renderer)
				.setDefaultToolTipGenerator(new BoxAndWhiskerToolTipGenerator());
		CategoryPlot plot = new CategoryPlot(dataset, catAxis, numAxis,
				renderer);
		JChart chart = new JChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot,
				true);
		// With channels active, the range axis style and the chart legend follow the list of scale
		// axes.
		if (isChannelActive()) {
			ListOfScaleAxis scaleAxes = getListOfScaleAxes();
			setScaleStyle(plot.getRangeAxis(), scaleAxes);
			setScaleLegendToChart(chart, scaleAxes);
		}
		// Each renderer index below seriesCount gets its own BoxPlotRenderer, and index 0 replaces
		// the plain renderer given to the plot; when seriesCount is zero that plain
		// BoxAndWhiskerRenderer stays.
		for (int i = 0; i < seriesCount(); i++) {
			plot.setRenderer(i, getRenderer());
		}
		ChartUtils.applyCurrentTheme(chart);
		return chart;
	}

	public CategoryItemRenderer getRenderer() {
		return new BoxPlotRenderer(mode, isActive("Box"), isActive("Filled"),
				isActive("Mean"), isActive("Median"), isActive("Whisker"),
				new Color(0, 0, 0), isActive("Outliers"), 3.0, 20);
	}

	public boolean isViolinMode() {
		return mode == 1;
	}

	public int getDefaultBackgroundMode() {
		return isChannelActive() ? 1 : super
				.getDefaultBackgroundMode();
	}

	/**
	 * The chart must be a category plot whose main renderer is a BoxAndWhiskerRenderer, or the
	 * cast below fails.
	 */
	public void updateSeriesColor(JFreeChart jChart) {
		if (jChart != null) {
			CategoryPlot plot = jChart.getCategoryPlot();
			BoxAndWhiskerRenderer renderer = (BoxAndWhiskerRenderer) plot
					.getRenderer();
			if (renderer != null) {
				BoxPlotRenderer boxPlotRenderer = renderer instanceof BoxPlotRenderer ? (BoxPlotRenderer) renderer
						: null;
				renderer.setMaximumBarWidth(0.2);
				renderer.setFillBox(isActive("Filled"));
				for (SeriesLabel series : getSeries()) {
					// Inactive series get a fully transparent paint and outline, which hides them
					// while they stay in the dataset.
					renderer.setSeriesPaint(
							series.getIndex(),
							series.isActive() ? series.getColor()
									: new Color(0, 0, 0, 0));
					renderer.setSeriesOutlinePaint(
							series.getIndex(),
							series.isActive() ? series.getColor()
									: new Color(0, 0, 0, 0));
					renderer.setSeriesShape(series.getIndex(),
							ShapePoint.getShape(series.getShape()));
					// Per-series filled-shape flags are set only on a BoxPlotRenderer; other
					// renderers skip this step.
					if (boxPlotRenderer != null) {
						boxPlotRenderer.setSeriesShapeFilled(series.getIndex(),
								ShapePoint.isFilled(series.getShape()));
					}
					// A negative thickness leaves the renderer's default outline stroke.
					if (series.getThickness() >= 0) {
						renderer.setSeriesOutlineStroke(series.getIndex(),
								series.getBasicStroke());
					}
				}
			}
		}
	}

	public int getDefaultShape(int index) {
		return -1;
	}

	public boolean isShapeActive() {
		return true;
	}

	public float getDefaultThickness(float thickness) {
		return thickness;
	}

	public ResultData getResultData() {
		return (resultModel != null) ? resultModel.getResultData(xAxis, yAxis,
				zAxis, series, groups, filter) : null;
	}

	public boolean isGridSeriesActive() {
		return false;
	}

	public DefaultBoxAndWhiskerCategoryDataset getDataset() {
		// With channels active, the dataset is scale-aware and bound to the current scale axes.
		return isChannelActive() ? new ScaleBoxAndWhiskerCategoryDataset(
				getListOfScaleAxes())
				: new DefaultBoxAndWhiskerCategoryDataset();
	}

	public DefaultBoxAndWhiskerCategoryDataset getDataset(
			DefaultBoxAndWhiskerCategoryDataset dataset, ResultData data,
			Object group) {
		// A dataset that is passed in is cleared and reused; null gets a new one from
		// getDataset().
		if (dataset != null) {
			dataset.clear();
		} else {
			dataset = getDataset();
		}
		// The count is reset first, so null data leaves it at zero.
		setCount(0);
		if (data != null) {
			int count = 0;
			// With GridSeries on, the categories are the distinct column-2 values fetched with
			// "all" as both series and group, so every series gets the same category list.
			// Otherwise each series uses only its own distinct values.
			Object[] categories = isActive("GridSeries")? ResultData.getUniqueObject(data.getO(2, "all", "all")): null;
			for (Object serie : data.series()) {
				Object[] values = data.getO(2, serie, group);
				Object[] seriesData = data.getO(1, serie, group);
				SeriesTitle seriesName = data.getSeriesHeading(serie,
						seriesData.length);
				for (Object category : categories != null ? categories: ResultData.getUniqueObject(values)) {
					Object[] categoryData = ResultData.getSubData(category,
							values, seriesData);
					// count sums the sizes of every category's value array across all series; for
					// example, two series with 5 and 7 values give 12.
					count += categoryData.length;
					// Category keys are their toString text, so two different objects with the
					// same text fall into one column.
					dataset.add(getItem(categoryData), seriesName, category.toString());
				}
			}
			setCount(count);
		}
		return dataset;
	}

	/**
	 * Null values are removed before the statistics are computed. The cleaned values are stored in
	 * the returned item together with the JFreeChart statistics; the mode passed with them is not
	 * kept.
	 */
	public BoxAndWhiskerItem getItem(Object[] data) {
		double[] values = Geometry.removeNullValues(Property.toDouble(data));
		BoxAndWhiskerItem item = BoxAndWhiskerCalculator
				.calculateBoxAndWhiskerStatistics(new ArrayList<Number>(Arrays
						.asList(Geometry.toNumber(values))));
		return new BoxAndWhiskerDataItem(values, item.getMean(),
				item.getMedian(), item.getQ1(), item.getQ3(),
				item.getMinRegularValue(), item.getMaxRegularValue(),
				item.getMinOutlier(), item.getMaxOutlier(),
				item.getOutliers(), mode);
	}
}
