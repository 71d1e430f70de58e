/*
 * Builds a grid dataset whose columns are the items of a clustered tree and whose rows are the
 * data series. getDataset builds or reuses a domain tree from the scorable names and takes each
 * tree item's per-series ratios. When there are more than two series it also clusters the rows
 * with a second tree. It then fills a ScaleTreeGridDataset with the measure chosen by the tree
 * parameters. The value range found is pushed to the first scale axis, and the dataset is cached
 * on the data under its group.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.GridDataset;
import com.quatetec.resultJ.NumberArray;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Range;
import com.quatetec.resultJ.Ratio;
import com.quatetec.resultJ.RatioArray;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;
import com.quatetec.resultJ.ResultData;
import com.quatetec.resultJ.ScaleTreeGridDataset;
import com.quatetec.resultJ.Scorable;
import com.quatetec.resultJ.TreeParameters;
import com.quatetec.resultJ.clustering.AbstractTree;
import com.quatetec.resultJ.clustering.TreeCluster;
import com.quatetec.resultJ.panels.TreeOptionPanel;

import java.io.Serializable;
import java.util.ArrayList;

import org.jfree.data.general.AbstractDataset;

public class GridChartTree extends GridChartScaled implements Serializable {

  public static final int CATEGORY = 7;
  public static final String OPTION_PANELS [] = {"TreeOptionPanel"};

  public static String[] FIELDS = {"GridTree", "Data", "", "", "Series", "",
    "Criteria", "", "", "Lut"};
  public static String ICON = "GridPlot";

  private TreeParameters treeParameters;
  public TreeOptionPanel tOptionPanel;
  
  public GridChartTree(Property parameters) {
    this(null, parameters);
  }

  public GridChartTree(Result result, Property parameters) {
    super(result, parameters);
    // Tree parameters are read once here and shared by every later getDataset call.
    this.treeParameters = new TreeParameters(parameters);
  }

  @Override
  public ResultChart duplicate() {
    return new GridChartTree(getResult(), getParameters());
  }

  @Override
  public String getLabelYAxis() {
    return series;
  }
  
  @Override
  public String getLabelScaleAxis(int index) {
    // Every scale axis, whatever its index, is labelled with the chosen tree information measure.
    return treeParameters.information;
  }

  @Override
  public ResultData getResultData() {
    // Only the x field, series, groups and filter are requested; the y and z fields are passed
    // empty.
    return (resultModel != null) ? resultModel.getResultData(xAxis, "", "",
            series, groups, filter) : null;
  }

  @Override
  public GridDataset getDataset(ResultData data, Object group) {
    setCount(0);
    if (data != null) {
      // Column 0 of the data supplies the names a new tree is built from.
      Scorable[] names = data.getScorable(0, group);
      AbstractDataset abstractDataset = data.getDataset(group);
      AbstractTree domainTree;
      // A tree cached on the data is reused only when group is null, with its parameters
      // refreshed. Otherwise a new tree is built from the names.
      if (abstractDataset != null && abstractDataset instanceof ScaleTreeGridDataset && group == null) {
        domainTree = ((ScaleTreeGridDataset) abstractDataset).getDomainAxisTree();
        domainTree.updateParameters(treeParameters);
      } else {
        domainTree = new AbstractTree(names, treeParameters);
      }
      ScaleTreeGridDataset dataset = new ScaleTreeGridDataset(getListOfScaleAxes());
      Object[] seriesKeys = data.series();
      // Ratios are set per series before getItems is called, so each item's ratio columns line up
      // with seriesKeys.
      domainTree.setRatio(seriesKeys);
      dataset.setDomainAxisTree(domainTree);
      TreeCluster[] items = domainTree.getItems();
      Scorable[] domains = new Scorable[items.length];
      // The layout is [series][item], transposed from the per-item ratio columns. Each ratio
      // column needs at least seriesKeys.length entries.
      Ratio[][] values = new Ratio[seriesKeys.length][items.length];
      for (int i = 0; i < items.length; i++) {
        Ratio[] ratioCols = items[i].getRatios();
        for (int j = 0; j < seriesKeys.length; j++) {
          values[j][i] = ratioCols[j];
        }
        // Each item's scorable becomes the column key for its position i.
        domains[i] = items[i].getItem();
      }
      RatioArray[] rowValues = new RatioArray[seriesKeys.length];
      for (int i = 0; i < rowValues.length; i++) {
        rowValues[i] = new RatioArray(values[i]);
        // Each row is tagged with its series key, which stays with it through the range-tree
        // reordering and later serves as its row key.
        rowValues[i].setParent(seriesKeys[i]);
      }
      RatioArray[] rowValuesSort;
      // Rows are clustered only when there are more than two series; with one or two the original
      // order stays and no range tree is set.
      if (seriesKeys.length > 2) {
        AbstractTree rangeTree = new AbstractTree(rowValues);
        ArrayList<RatioArray> keep = new ArrayList<RatioArray>();
        // Only the RatioArray entries are kept from the range tree's scorable items, which gives
        // the rows in tree order.
        for (Scorable obj : rangeTree.getScorableItems()) {
          if (obj instanceof RatioArray) {
            keep.add((RatioArray) obj);
          }
        }
        rowValuesSort = keep.toArray(new RatioArray[0]);
        dataset.setRangeAxisTree(rangeTree);
      } else {
        rowValuesSort = rowValues;
      }
      Range range = new Range();
      for (NumberArray array : rowValuesSort) {
        Object series = array.getParent();
        // Rows whose parent is not Comparable cannot be dataset keys, so they are skipped and
        // their values do not reach the range.
        if (series instanceof Comparable) {
          for (int i = 0; i < domains.length; i++) {
            Number value = array.get(i);
            // A Ratio gives the measure named by treeParameters.information; other numbers are used
            // as floats.
            double v = value instanceof Ratio ? ((Ratio) value).getInfo(treeParameters.information) 
                    : value.floatValue();
            dataset.setValue(v, (Comparable) series, domains[i]);
            range.update(v);
          }
        }
      }
      // The collected range is applied to scale axis 0 only.
      dataset.getScaleAxes().updateDataRange(0, range);
      // The dataset is cached on the data under group, which lets a later call reuse its tree.
      data.setDataset(group, dataset);
      return dataset;
    }
    // Without data the count stays 0, and the no-argument getDataset() supplies the result.
    return getDataset();
  }
}
