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

  private TreeParameters tree;
  public TreeOptionPanel tOptionPanel;
  
  public GridChartTree(Property parameters) {
    this(null, parameters);
  }

  public GridChartTree(Result result, Property parameters) {
    super(result, parameters);
    this.tree = new TreeParameters(parameters);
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
    return tree.information;
  }

  @Override
  public ResultData getResultData() {
    // Only the x axis and the series are requested; the y and z fields are passed as empty
    // strings.
    return (resultModel != null) ? resultModel.getResultData(xAxis, "", "",
            series, groups, filter) : null;
  }

  @Override
  public GridDataset getDataset(ResultData data, Object icr) {
    setCount(0);
    if (data != null) {
      Scorable[] names = data.getScorable(0, icr);
      AbstractDataset abstractDataset = data.getDataset(icr);
      AbstractTree assoc;
      // A tree cached on the data is reused only when icr is null, with its parameters refreshed.
      // Otherwise a new tree is built from the names.
      if (abstractDataset != null && abstractDataset instanceof ScaleTreeGridDataset && icr == null) {
        assoc = ((ScaleTreeGridDataset) abstractDataset).getDomainAxisTree();
        assoc.updateParameters(tree);
      } else {
        assoc = new AbstractTree(names, tree);
      }
      ScaleTreeGridDataset dataset = new ScaleTreeGridDataset(getListOfScaleAxes());
      Object[] seriess = data.series();
      // Ratios are set per series before getItems is called, so each item's ratio columns line up
      // with seriess.
      assoc.setRatio(seriess);
      dataset.setDomainAxisTree(assoc);
      TreeCluster[] items = assoc.getItems();
      Scorable[] domains = new Scorable[items.length];
      // The layout is [series][item], transposed from the per-item ratio columns. Each ratio
      // column needs at least seriess.length entries.
      Ratio[][] values = new Ratio[seriess.length][items.length];
      for (int i = 0; i < items.length; i++) {
        Ratio[] ratioCols = items[i].getRatios();
        for (int j = 0; j < seriess.length; j++) {
          values[j][i] = ratioCols[j];
        }
        domains[i] = items[i].getItem();
      }
      RatioArray[] rowValues = new RatioArray[seriess.length];
      for (int i = 0; i < rowValues.length; i++) {
        rowValues[i] = new RatioArray(values[i]);
        rowValues[i].setParent(seriess[i]);
      }
      RatioArray[] rowValuesSort;
      // Rows are clustered only when there are more than two series, and their order comes from
      // the tree, keeping only the RatioArray items. Otherwise the input order is kept.
      if (seriess.length > 2) {
        AbstractTree assocRanges = new AbstractTree(rowValues);
        ArrayList<RatioArray> keep = new ArrayList<RatioArray>();
        for (Scorable obj : assocRanges.getScorableItems()) {
          if (obj instanceof RatioArray) {
            keep.add((RatioArray) obj);
          }
        }
        rowValuesSort = keep.toArray(new RatioArray[0]);
        dataset.setRangeAxisTree(assocRanges);
      } else {
        rowValuesSort = rowValues;
      }
      Range range = new Range();
      for (NumberArray array : rowValuesSort) {
        Object series = array.getParent();
        // Rows whose parent is not Comparable are skipped, because dataset keys must be
        // Comparable.
        if (series instanceof Comparable) {
          for (int i = 0; i < domains.length; i++) {
            Number value = array.get(i);
            // A Ratio gives the measure named by tree.information; other numbers are used as
            // floats.
            double v = value instanceof Ratio ? ((Ratio) value).getInfo(tree.information) 
                    : value.floatValue();
            dataset.setValue(v, (Comparable) series, domains[i]);
            range.update(v);
          }
        }
      }
      // The range spans every value set above and drives scale axis 0.
      dataset.getScaleAxes().updateDataRange(0, range);
      // The dataset is cached on the data under icr, which lets a later call reuse its tree.
      data.setDataset(icr, dataset);
      return dataset;
    }
    // Null data leaves the count at 0 and returns the default dataset.
    return getDataset();
  }
}
