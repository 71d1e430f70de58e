/*
 * Runs a chosen statistical test over columns of result data and turns each outcome into a row of
 * a Swing table model. getTableModels fetches data through getResultData. It builds one Variable
 * per heading or per series inside each group, then passes single variables or pairs of them to
 * getTestValues, which returns the labelled cells for one row. The selected test is the inherited
 * stat index into STATISTIC_TEST_NAME. The significance level and p-value mode come from the
 * PVALUE_MIN and PVALUE_MODE parameters read at construction. getConclusionLabel turns a p-value
 * and an alpha into the icon-and-text verdict cell that ends most rows.
 */
package com.quatetec.resultJ;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;
import org.apache.commons.math3.stat.inference.MannWhitneyUTest;
import org.apache.commons.math3.stat.inference.TTest;
import org.apache.commons.math3.stat.ranking.NaNStrategy;
import org.apache.commons.math3.stat.ranking.TiesStrategy;

import net.sourceforge.jdistlib.disttest.NormalityTest;

public class ResultTestStat extends ResultStat implements Serializable {

  /**
   * Significance level that each p-value is compared with; getTestValues divides a copy of it by
   * the variable count for Mann-Whitney and the t-tests when more than two variables are compared.
   */
  private double minP;
  /**
   * Index into getModeLabels: 0 is two-sided and 1 is one-sided, as read by the Mann-Whitney and
   * z-test branches.
   */
  private int modeP;

  private static final long serialVersionUID = 1L;

  /**
   * Indexed by the STAT_ constants below, so the order of the names must match their values; index
   * 0 means no test.
   */
  public final static String[] STATISTIC_TEST_NAME = {
    "*none*",
    "MannWhitney",
    "Shapiro-Wilk",
    "t-Test",
    "paired t-Test",
    "KS-Test",
    "Pearson coef.",
    "Spearman coef.",
    "z-test"};
  public final static int STAT_MANN_WHITNEY = 1;
  public final static int STAT_SHAPIRO_WILK = 2;
  public final static int STAT_T_TEST = 3;
  public final static int STAT_T_TEST_PAIRED = 4;
  public final static int STAT_KS_TEST = 5;
  public final static int STAT_PEARSON = 6;
  public final static int STAT_SPEARMAN = 7;
  public final static int STAT_Z_TEST = 8;

  public ResultTestStat(Property parameter) {
    this(null, parameter);
  }

  public ResultTestStat(Result result, Property parameter) {
    super(result, parameter);
    minP = parameter.getD("PVALUE_MIN", 0.05);
    modeP = parameter.getI("PVALUE_MODE", 0);
  }

  @Override
  public String getStatName() {
    // The asterisks are stripped and the name is recased, so "*none*" becomes "None" and "paired
    // t-Test" becomes "Paired t-test"; a name of one character or less falls back to "TestStat".
    String name = STATISTIC_TEST_NAME[stat].replace("*", "");

    return ((name != null) && (name.length() > 1)) ? (Character.toString(name.charAt(0)).toUpperCase()
      + name.substring(1).toLowerCase()) : "TestStat";
  }

  @Override
  public ResultStat duplicate() {
    // Builds a fresh instance from the same result and parameters, so minP and modeP are read
    // again from the parameters rather than taken from this object.
    return new ResultTestStat(result, parameters);
  }

  /**
   * Returns null when there is no model or no test index. The z-test reads only the criteria
   * column, while every other test needs at least one heading and otherwise also gets null.
   */
  private ResultData getResultData() {
    if ((resultModel == null) || (stat < 0)) {
      return null;
    }
    switch (stat) {
      case STAT_Z_TEST:
        return resultModel.getResultData(new String[]{criteria}, series, groups, filter);
      default:
        return (aHeading.length > 0) ? resultModel.getResultData(aHeading, series, groups, filter) : null;
    }
  }

  @Override
  public DefaultTableModel[] getTableModels(boolean update) {
    // Models are rebuilt only on the first call or when update is set; otherwise the cached array
    // is returned unchanged.
    if ((dataModels == null) || update) {
      Object[][] table = new Object[0][0];
      String[] header = new String[0];
      ArrayList<DefaultTableModel> array = new ArrayList<>();
      ResultData data = getResultData();

      if (data != null) {
        ArrayList<ObjectLabel[]> alValues = new ArrayList<>();
        int i = 1;
        int groupsCount = data.groupsCount();
        Variable[] variable;

        for (Object group : data.groups()) {
          // The group cell is filled only when there is more than one group.
          Object groupLabel = (groupsCount > 1) ? group : null;

          // With several headings, each heading becomes one variable over all series; with a
          // single heading, each series of heading 0 becomes one variable.
          if (aHeading.length > 1) {
            variable = new Variable[aHeading.length];

            for (int j = 0; j < aHeading.length; j++) {
              variable[j] = new Variable(getHeading(aHeading[j]), data.getD(j, "all", group));
            }
          } else {
            Object[] series = data.series();
            variable = new Variable[series.length];

            for (int j = 0; j < series.length; j++) {
              variable[j] = new Variable(series[j], data.getD(0, series[j], group));
            }
          }
          if (variable != null) {
            // Shapiro-Wilk gives one row per variable. Pearson and Spearman give one row per
            // group, only with exactly two variables, numbered by the group counter i. Every other
            // test gives one row per unordered pair: three variables a, b and c give rows 1 to 3
            // for a-b, a-c and b-c.
            switch (stat) {
              case STAT_SHAPIRO_WILK:
                for (int j = 0; j < variable.length; j++) {
                  alValues.add(getTestValues(stat, j, variable[j], null, groupLabel, modeP, minP, variable.length));
                }
                break;
              case STAT_PEARSON:
              case STAT_SPEARMAN:
                if (variable.length == 2) {
                  alValues.add(getTestValues(stat, i, variable[0], variable[1], groupLabel, modeP, minP, variable.length));
                }
                break;
              default:
                int k = 1;

                for (int j = 0; j < variable.length - 1; j++) {
                  for (int l = j + 1; l < variable.length; l++) {
                    alValues.add(getTestValues(stat, k++, variable[j], variable[l], groupLabel, modeP, minP, variable.length));
                  }
                }
            }
          }
          i++;
        }
        // The table is as wide as the longest row, and shorter rows leave trailing null cells; the
        // header labels come from the first row alone.
        int row = alValues.size();
        int col = 0;

        for (ObjectLabel[] l : alValues) {
          col = Math.max(col, l.length);
        }
        table = new Object[row][col];
        header = new String[col];
        i = 0;

        for (ObjectLabel[] l : alValues) {
          for (int k = 0; k < l.length; k++) {
            table[i][k] = l[k].value;
          }
          if (i == 0) {
            for (int k = 0; k < l.length; k++) {
              header[k] = l[k].label;
            }
          }
          i++;
        }
      }
      // Only the first model slot is used. An existing model is refilled in place with
      // setDataVector, so views bound to it see the new data; a new model is created only when
      // none exists yet.
      int t = 0;
      DefaultTableModel model;

      if (dataModels != null && t >= 0 && t < dataModels.length && dataModels[t] != null) {
        model = dataModels[t];
        model.setDataVector(table, header);
      } else {
        model = new DefaultTableModel(table, header);
      }
      array.add(model);
      dataModels = array.toArray(new DefaultTableModel[0]);
    }
    return dataModels;
  }

  /**
   * Labels are listed in modeP order, so a test with a single label ignores the mode.
   */
  public static String[] getModeLabels(int stat) {

    switch (stat) {
      case STAT_MANN_WHITNEY:
      case STAT_Z_TEST:
        return new String[]{"two-sided", "one-sided"};
      default:
        return new String[]{"default"};
    }
  }

  /**
   * True only for the z-test, the one test that reads the criteria column in getResultData.
   */
  public static boolean isCriteriaActive(int stat) {
    switch (stat) {
      case STAT_Z_TEST:
        return true;
      default:
        return false;
    }
  }

  /**
   * Builds one result row as label/value pairs: the test name with the row number, an optional
   * group, then the cells of the chosen test. size is the number of variables compared and scales
   * alpha for Mann-Whitney and the t-tests. Exceptions from the KS, Mann-Whitney and t-test
   * library calls are reported through RJ.showError and leave the statistic and p-value as NaN.
   */
  public static ObjectLabel[] getTestValues(int stat, int num, Variable xVariable, Variable yVariable, Object label, int modeP, double minP, int size) {
    ArrayList<ObjectLabel> list = new ArrayList<>();
    String alphaLabel = "alpha";

    list.add(new ObjectLabel(STATISTIC_TEST_NAME[stat], num));
    if (label != null) {
      list.add(new ObjectLabel("group", label));
    }
    switch (stat) {
      case STAT_KS_TEST:
        KolmogorovSmirnovTest testKS = new KolmogorovSmirnovTest();

        list.add(new ObjectLabel("a", xVariable.getLabel()));
        list.add(new ObjectLabel("b", yVariable.getLabel()));
        list.add(new ObjectLabel("<html>n<sub>a</sub></html>", xVariable.getSize()));
        list.add(new ObjectLabel("<html>n<sub>b</sub></html>", yVariable.getSize()));
        double statistic = Double.NaN;
        double p = Double.NaN;
        try {
          statistic = testKS.kolmogorovSmirnovStatistic(xVariable.getValues(), yVariable.getValues());
          p = testKS.kolmogorovSmirnovTest(xVariable.getValues(), yVariable.getValues());
        } catch (Exception ex) {
          RJ.showError("ResulTestStat.KolmogorovSmirnovTest:" + ex, ex);
        }
        list.add(new ObjectLabel("D", statistic));
        list.add(new ObjectLabel("p-value", p));
        break;
      case STAT_MANN_WHITNEY:
        MannWhitneyUTest testMW = new MannWhitneyUTest(NaNStrategy.REMOVED, TiesStrategy.AVERAGE);

        list.add(new ObjectLabel("a", xVariable.getLabel()));
        list.add(new ObjectLabel("b", yVariable.getLabel()));
        list.add(new ObjectLabel("<html>n<sub>a</sub></html>", xVariable.getSize()));
        list.add(new ObjectLabel("<html>n<sub>b</sub></html>", yVariable.getSize()));
      statistic = Double.NaN;
      p = Double.NaN;
      try {
        statistic = testMW.mannWhitneyU(xVariable.getValues(), yVariable.getValues());
        p = testMW.mannWhitneyUTest(xVariable.getValues(), yVariable.getValues());
      } catch (Exception ex) {
        RJ.showError("ResulTestStat.MannWhitneyUTest:" + ex, ex);
      }
      // One-sided mode halves the two-sided p-value returned by the library.
      if (modeP == 1) {
        p = p / 2.0;
      }
      // With more than two variables, alpha is divided by their number and its label is marked
      // with an asterisk; for example, 0.05 over 4 variables gives 0.0125. minP here is the
      // parameter, so the field keeps its value.
      if (size > 2) {
        minP = minP / size;
        alphaLabel = alphaLabel.concat("*");
      }
      list.add(new ObjectLabel("U", statistic));
      list.add(new ObjectLabel("p-value", p));
      list.add(new ObjectLabel(alphaLabel, minP));
      list.add(new ObjectLabel("", getConclusionLabel(p, minP, "the medians are identical", "the medians are different", true)));
      break;
    case STAT_SHAPIRO_WILK:
      list.add(new ObjectLabel("a", xVariable.getLabel()));
      boolean sort = true;

      statistic = NormalityTest.shapiro_wilk_statistic(xVariable.getValues(), sort);
      p = NormalityTest.shapiro_wilk_pvalue(statistic, xVariable.getSize());
      list.add(new ObjectLabel("W", statistic));
      list.add(new ObjectLabel("p-value", p));
      // There is no alpha cell in this branch, and alpha is never divided, so the verdict always
      // uses minP as given.
      list.add(new ObjectLabel("", getConclusionLabel(p, minP, "the population is normally distributed", "the population is not normally distributed", false)));
      break;
    case STAT_T_TEST:

    case STAT_T_TEST_PAIRED:
      TTest testT = new TTest();

      list.add(new ObjectLabel("a", xVariable.getLabel()));
      list.add(new ObjectLabel("b", yVariable.getLabel()));
      list.add(new ObjectLabel("<html>n<sub>a</sub></html>", xVariable.getSize()));
      list.add(new ObjectLabel("<html>n<sub>b</sub></html>", yVariable.getSize()));
      sort = true;

      // Both samples get a Shapiro-Wilk check against the undivided alpha, because the division
      // below happens only afterwards.
      double statisticA = NormalityTest.shapiro_wilk_statistic(xVariable.getValues(), sort);
      double statisticB = NormalityTest.shapiro_wilk_statistic(yVariable.getValues(), sort);
      double pA = NormalityTest.shapiro_wilk_pvalue(statisticA, xVariable.getSize());
      double pB = NormalityTest.shapiro_wilk_pvalue(statisticB, yVariable.getSize());

      list.add(new ObjectLabel("<html>W<sub>a</sub></html>", statisticA));
      list.add(new ObjectLabel("<html>W<sub>b</sub></html>", statisticB));
      list.add(new ObjectLabel("<html>p-value<sub>a</sub></html>", pA));
      list.add(new ObjectLabel("<html>p-value<sub>b</sub></html>", pB));
      statistic = Double.NaN;
      p = Double.NaN;
      // the t-test is only run when both samples pass the normality test
      if ((pA > minP) && (pB > minP)) {
        try {
          if (stat == STAT_T_TEST) {
            statistic = testT.t(xVariable.getValues(), yVariable.getValues());
            p = testT.tTest(xVariable.getValues(), yVariable.getValues());
          } else {
            statistic = testT.pairedT(xVariable.getValues(), yVariable.getValues());
            p = testT.pairedTTest(xVariable.getValues(), yVariable.getValues());
          }
        } catch (Exception ex) {
          RJ.showError("ResulTestStat.TTest:" + ex, ex);
        }
      }
      // When either sample fails the normality check, p stays NaN. Because NaN <= minP is false,
      // the verdict then shows the h0 text.
      if (size > 2) {
        minP = minP / size;
        alphaLabel = alphaLabel.concat("*");
      }
      list.add(new ObjectLabel("t", statistic));
      list.add(new ObjectLabel("p-value", p));
      // Unlike Mann-Whitney, this branch adds the alpha cell only when alpha was divided.
      if (size > 2) {
        list.add(new ObjectLabel(alphaLabel, minP));
      }
      list.add(new ObjectLabel("", getConclusionLabel(p, minP, "the means are identical", "the means are different", false)));
      break;
    case STAT_PEARSON:
      int n = (int) Geometry.min(xVariable.getSize(), yVariable.getSize());
      // toDouble gives one row per variable; the correlation wants one column per variable.
      PearsonsCorrelation cPearson = new PearsonsCorrelation(MatrixUtils.createRealMatrix(toDouble(xVariable, yVariable)).transpose());
      RealMatrix matrixR = cPearson.getCorrelationMatrix();
      RealMatrix matrixP = cPearson.getCorrelationPValues();

      list.add(new ObjectLabel("a", xVariable.getLabel()));
      list.add(new ObjectLabel("b", yVariable.getLabel()));
      list.add(new ObjectLabel("n", n));
      // Entry (0,1) of each 2x2 matrix holds the coefficient or p-value between a and b; the
      // diagonal pairs each variable with itself.
      list.add(new ObjectLabel("r", matrixR.getEntry(0, 1)));
      list.add(new ObjectLabel("p-value", matrixP.getEntry(0, 1)));
      break;
    case STAT_SPEARMAN:
      // Spearman reports only the coefficient, with no p-value or verdict.
      n = (int) Geometry.min(xVariable.getSize(), yVariable.getSize());
      SpearmansCorrelation cSpearman = new SpearmansCorrelation();

      list.add(new ObjectLabel("a", xVariable.getLabel()));
      list.add(new ObjectLabel("b", yVariable.getLabel()));
      list.add(new ObjectLabel("n", n));
      list.add(new ObjectLabel("r", cSpearman.correlation(xVariable.getValues(), yVariable.getValues())));
      break;
    case STAT_Z_TEST:
      list.add(new ObjectLabel("a", xVariable.getLabel()));
      list.add(new ObjectLabel("b", yVariable.getLabel()));

      int[] numbers = new int[2];
      int[] sizes = new int[2];
      double[] proportions = new double[2];

      // proportion of positive values among the non-NaN values of each variable
      for (int i = 0; i < numbers.length; i++) {
        Variable v = (i == 0) ? xVariable : yVariable;
        double[] values = v.getValues();

        sizes[i] = 0;
        numbers[i] = 0;
        for (int j = 0; j < values.length; j++) {
          if (!Double.isNaN(values[j])) {
            if (values[j] > 0) {
              numbers[i]++;
            }
            sizes[i]++;
          }
        }
        // A variable with no non-NaN values gives 0/0 here, so its proportion, and with it z and
        // p, become NaN.
        proportions[i] = (double) numbers[i] / sizes[i];

      }
      // Pooled share of positive values over both samples; for example, 3 of 10 and 6 of 10 give
      // proportions 0.3 and 0.6 and a pooled value of 0.45.
      double pooled = (proportions[0] * sizes[0] + proportions[1] * sizes[1]) / (sizes[0] + sizes[1]);
      // Standard error under h0: sqrt(0.45*0.55*(1/10+1/10)) ≈ 0.2225, so z ≈ -0.3/0.2225 ≈ -1.35.
      // Equal proportions of 0 or 1 make it zero.
      double standardError = Math.sqrt(pooled * (1 - pooled) * (1 / (double) sizes[0] + 1 / (double) sizes[1]));
      double z = (proportions[0] - proportions[1]) / standardError;

      // Upper-tail probability of |z|, doubled in two-sided mode: an |z| of 1.35 gives about 0.089
      // one-sided and 0.177 two-sided.
      p = 1.0 - new NormalDistribution().cumulativeProbability(Math.abs(z));
      if (modeP == 0) {
        p *= 2.0;
      }
      list.add(new ObjectLabel("<html>p<sub>a</sub></html>", proportions[0]));
      list.add(new ObjectLabel("<html>n<sub>a</sub></html>", sizes[0]));
      list.add(new ObjectLabel("<html>p<sub>b</sub></html>", proportions[1]));
      list.add(new ObjectLabel("<html>n<sub>b</sub></html>", sizes[1]));
      list.add(new ObjectLabel("p", pooled));
      list.add(new ObjectLabel("z", z));
      list.add(new ObjectLabel("p-value", p));
      list.add(new ObjectLabel("", getConclusionLabel(p, minP, "the proportions are identical", "the proportions are different", true)));
      break;
    }
    return list.toArray(new ObjectLabel[0]);
  }

  /**
   * Places the two value arrays as rows 0 and 1, x first, exactly as getValues returns them.
   */
  public static double[][] toDouble(Variable xVariable, Variable yVariable) {
    double[][] input = new double[2][0];

    input[0] = xVariable.getValues();
    input[1] = yVariable.getValues();
    return input;
  }

  /**
   * A p-value equal to alpha counts as significant. extreme flips the icons: with true
   * (Mann-Whitney, z-test) a significant p shows the accept icon, and with false (Shapiro-Wilk,
   * t-tests) it shows reject. For example, p=0.03, alpha=0.05 and extreme=false give the reject
   * icon and text starting "p<" with the formatted alpha and ending in "[h1]".
   */
  private static IconLabel getConclusionLabel(double p, double minP, String textH0, String textH1, boolean extreme) {
    ImageIcon icon;
    String text;

    if (p <= minP) {
      icon = extreme ? RJ.getIcon("accept_mini") : RJ.getIcon("reject_mini");
      text = "p<" + RJ.d2s(minP) + " : " + textH1 + " [h1]";
    } else {
      icon = extreme ? RJ.getIcon("reject_mini") : RJ.getIcon("accept_mini");
      text = "p>" + RJ.d2s(minP) + " : " + textH0 + " [h0]";
    }
    return new IconLabel(text, icon);
  }

  @Override
  public String getType() {
    return "result_teststat";
  }

}
