/*
 * Measures one statistic inside a selection, or inside each ROI of the ROI Manager, on every plane
 * of one channel, treats plane order as time, and fits an exponential with offset to each series.
 * run reads the saved settings, shows the dialog, and saves the choices in Prefs. It then computes
 * the measured, fitted and residual series and the fit's R² per ROI. Results appear as a table
 * with one row per ROI, each carrying the ROI outline and a sub-table of time points.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.gui.GenericDialog;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.measure.CurveFitter;
import ij.measure.Measurements;
import ij.plugin.ChannelSplitter;
import ij.plugin.filter.PlugInFilter;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

public class MeasureStack implements PlugInFilter {
  ImagePlus         imp;
  /**
   * All offered statistics are computed on each plane, and the switch below keeps just the chosen
   * one.
   */
  private static final int OPTIONS = Measurements.MEAN
                                   + Measurements.MEDIAN
                                   + Measurements.MODE
                                   + Measurements.MIN_MAX
                                   + Measurements.STD_DEV;
  /**
   * The order matches switch cases 0 to 5 and names the measured column in the output.
   */
  private static final String[] MEASUREMENT =
      new String[] {"mean", "median", "stdev", "mode", "min", "max"};

  public int setup(String arg, ImagePlus imp) {
    this.imp = imp;
    return DOES_8G + DOES_16 + DOES_32 + STACK_REQUIRED;
  }
  
  public void run(ImageProcessor ip) {
    Roi roi = imp.getRoi();
    if (roi != null) {
      int channel = (int) Prefs.get("MicrobeJ.measureStack.channel", 0);
      boolean roiManager = Prefs.get("MicrobeJ.measureStack.roiManager",false);
      int measurement = (int) Prefs.get("MicrobeJ.measureStack.measurement", 0);
      double interval =
          Prefs.get("MicrobeJ.measureStack.interval", 15);
      
      String[] channels = new String[imp.getNChannels()];
      for (int i = 0; i < channels.length; i++) channels[i] = "channel " + (i + 1);
      if (channel >= channels.length) channel = 0; // a remembered channel this image does not have
      GenericDialog gd = new GenericDialog("Measure Stack");
      gd.addChoice("Channel:", channels, channels[channel]);
      gd.addChoice("Measurement:", MEASUREMENT, MEASUREMENT[measurement]);
      gd.addNumericField("Time interval(s):", interval);
      gd.addCheckbox("RoiManager", roiManager);
      gd.showDialog();
      
      if (gd.wasCanceled()) return;
      
      channel = gd.getNextChoiceIndex();
      measurement = gd.getNextChoiceIndex();
      interval = gd.getNextNumber();
      roiManager = gd.getNextBoolean();
      
      Prefs.set("MicrobeJ.measureStack.channel", channel); // save preferences for next run
      Prefs.set("MicrobeJ.measureStack.roiManager", roiManager);
      Prefs.set("MicrobeJ.measureStack.measurement", measurement);
      Prefs.set("MicrobeJ.measureStack.interval", interval);
      
      Calibration cal = imp.getCalibration();
      ImagePlus[] imst = ChannelSplitter.split(imp);
      Roi[] rois = null;
      RoiManager rm = RoiManager.getInstance();
      // Without an open ROI Manager, the selection alone is measured.
      if(roiManager && rm != null)rois = rm.getRoisAsArray();
      else rois = new Roi[]{roi};
      // Each ROI gets four series: 0 measured, 1 fitted, 2 residual, 3 R².
      double[][][] result = new double[rois.length][][];
      
      int size = 0;
      // stack.size counts all planes of the channel, slices and frames alike, and each plane
      // becomes one time point.
      ImageStack stack = imst[channel].getImageStack();
      //Calculate Stats
      for (int roiIndex = 0; roiIndex < rois.length; roiIndex++) {
        size = stack.size();
        result[roiIndex] = new double[4][size];
        double[] x = new double[size];
        for (int z = 0; z < size; z++) {
          ImageProcessor ipTemp = stack.getProcessor(z + 1);
          ipTemp.setRoi(rois[roiIndex]);
          ImageStatistics stats =
              ImageStatistics.getStatistics(ipTemp, OPTIONS, cal);
          // Time starts at one interval, not zero: an interval of 15 gives 15, 30, 45 s.
          x[z] = interval * (z + 1);
          switch (measurement) {
            case 0:
              result[roiIndex][0][z] = stats.mean;
              break;
            case 1:
              result[roiIndex][0][z] = stats.median;
              break;
            case 2:
              result[roiIndex][0][z] = stats.stdDev;
              break;
            case 3:
              result[roiIndex][0][z] = stats.mode;
              break;
            case 4:
              result[roiIndex][0][z] = stats.min;
              break;
            case 5:
              result[roiIndex][0][z] = stats.max;
              break;
          }
          // The selection is cleared from the plane processor once measured.
          ipTemp.setRoi((Roi) null);
        }
        CurveFitter curveFitter = new CurveFitter(x, result[roiIndex][0]);
        curveFitter.doFit(CurveFitter.EXP_WITH_OFFSET);
        for (int z = 0; z < size; z++) {
          result[roiIndex][1][z] = curveFitter.f(x[z]);
          result[roiIndex][2][z] = result[roiIndex][0][z] - result[roiIndex][1][z];  // residual
          // R² is one value per ROI, repeated at each time point so every table row carries it.
          result[roiIndex][3][z] = curveFitter.getRSquared();
        }
      }
      //Show results
      com.quatetec.resultJ.Result res = new com.quatetec.resultJ.Result();
      for (int i = 0; i < result.length; i++) {
        com.quatetec.resultJ.Data row = new com.quatetec.resultJ.Data();
        Overlay overlay = new Overlay();
        overlay.add(rois[i]);
        row.addOverlay(overlay);
        row.set("index", i + 1);
        row.set("name", rois[i].getName());
        com.quatetec.resultJ.Result tab = new com.quatetec.resultJ.Result("intensity");
        // size is the same for every ROI because all are measured on the same channel stack.
        for (int z = 0; z < size; z++) {
          com.quatetec.resultJ.Data data = new com.quatetec.resultJ.Data();
          data.set("index", i + 1);
          data.set("time", interval * (z + 1));
          data.set(MEASUREMENT[measurement], result[i][0][z]);
          data.set("fit", result[i][1][z]);
          data.set("residual", result[i][2][z]);
          data.set("r" + "\u00B2", result[i][3][z]);
          tab.add(data);
        }
        res.add(row, tab);
      }
      res.show();
    } else {
      IJ.error("Selection required");
    }
  }
  
  
}
