/*
 * Builds kymographs: for a line selection, or each ROI in the ROI Manager, it takes an intensity
 * profile along the line on successive planes of each channel and stacks the profiles as rows, one
 * row per plane. run checks the selection, reads and saves the dialog settings in Prefs, then
 * calls getKymograph. That method splits the channels, calls getProfile for every plane and ROI,
 * stretches the plane axis, and merges the per-channel results into one image. getProfile uses a
 * plain line profile for width 1 and, for wider lines, straightens the strip and reduces each
 * column to one statistic.
 */
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.Range;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.gui.GenericDialog;
import ij.gui.ProfilePlot;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.plugin.ChannelSplitter;
import ij.plugin.Straightener;
import ij.plugin.filter.PlugInFilter;
import ij.plugin.frame.RoiManager;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.LUT;

public class KymoGraph_ implements PlugInFilter {
  ImagePlus imp;
  private int lineWidth; // line width for profile
  private int mode; // statistic mode
  /**
   * 0 walks all planes of a channel, 1 the slices at the current frame, 2 the frames at the
   * current slice.
   */
  private int projection; // z or t projection (zt plane is default)
  private boolean smooth; // smooth pixel
  private boolean landscape; // orientation (portrait,landscape)
  private boolean roiManager; // use RoiManager
  private boolean calibration; // use calibration
  private double scaling; /* time scaling over spatial scaling (pixel)
   * when z-scaling is equal to the frame interval time
   * scaling is equal to 1
   */
  private static final String[] positions ={"both","slices","frames"};
  
  public int setup(String arg , ImagePlus imp) {
    this.imp =imp;
    return DOES_8G +DOES_16 +DOES_32;
  }
  
  public void run(ImageProcessor ip) {
    Roi roi =imp.getRoi();
    if (roi !=null) {
      int roiType =roi.getType();
      // Only straight and segmented line selections pass; any other selection type stops here.
      if (roiType !=Roi.LINE &&roiType !=Roi.POLYLINE) {
        IJ.error("Line or rectangular selection required.");
        return ;
      }
      int nSlices=imp.getNSlices();
      int nFrames=imp.getNFrames();
      
      lineWidth=(int) Prefs.get("MicrobeJ.kymograph.lineWidth",1);
      mode=(int) Prefs.get("MicrobeJ.kymograph.mode",0);
      projection=(int) Prefs.get("MicrobeJ.kymograph.projection",0);
      smooth=Prefs.get("MicrobeJ.kymograph.smooth",false);
      landscape=Prefs.get("MicrobeJ.kymograph.landscape",true);
      roiManager=Prefs.get("MicrobeJ.kymograph.roiManager",false);
      calibration=Prefs.get("MicrobeJ.kymograph.calibration",false);
      scaling=Prefs.get("MicrobeJ.kymograph.scaling",1);
      
      // A positive stroke width on the selection overrides the saved width.
      lineWidth =(int) (roi.getStrokeWidth() >0 ?roi.getStrokeWidth() :lineWidth);
      String[] modes =Geometry.STATISTIC_NAME;
      
      GenericDialog gd =new GenericDialog("KymoGraph");
      gd.addNumericField("Line Width:",lineWidth , 0);
      gd.addChoice("Mode:", modes, modes[mode]);
      if (nSlices >1 && nFrames >1) gd.addChoice("Projection:", positions, positions[projection]);
      
      gd.addCheckbox("Smooth", smooth);
      gd.addCheckbox("Landscape", landscape);
      gd.addCheckbox("RoiManager", roiManager);
      gd.addCheckbox("Calibration",calibration);
      gd.addNumericField("Scaling", scaling , 1);
      gd.showDialog();
      if (gd.wasCanceled()) return ;
      lineWidth =(int) gd.getNextNumber();
      mode =gd.getNextChoiceIndex();
      projection=0;
      
      // The projection choice exists only when there are both slices and frames; otherwise
      // projection stays 0 and all planes are used.
      if (nSlices >1 && nFrames >1) projection =gd.getNextChoiceIndex();
      smooth =gd.getNextBoolean();
      landscape =gd.getNextBoolean();
      roiManager =gd.getNextBoolean();
      calibration =gd.getNextBoolean();
      scaling =gd.getNextNumber();
      
      Prefs.set("MicrobeJ.kymograph.lineWidth", lineWidth); // save preferences for
      Prefs.set("MicrobeJ.kymograph.mode", mode); // next run
      Prefs.set("MicrobeJ.kymograph.projection", projection);
      Prefs.set("MicrobeJ.kymograph.smooth", smooth);
      Prefs.set("MicrobeJ.kymograph.landscape", landscape);
      Prefs.set("MicrobeJ.kymograph.roiManager", roiManager);
      Prefs.set("MicrobeJ.kymograph.calibration", calibration);
      Prefs.set("MicrobeJ.kymograph.scaling", scaling);
      Prefs.savePreferences();
      
      int cSlice =imp.getC();
      int zSlice =imp.getZ();
      int tSlice =imp.getT();
      if (roiManager){
        RoiManager rm =RoiManager.getInstance();
		// Without an open ROI Manager nothing is shown.
		if(rm!=null){
			KymoGraph_.getKymograph(imp,rm.getRoisAsArray() , lineWidth, mode, smooth, landscape, projection,calibration,scaling).show();
		}
      } 
      else KymoGraph_.getKymograph(imp, roi, lineWidth, mode, smooth, landscape, projection,calibration,scaling).show();
      imp.setPosition(cSlice,zSlice,tSlice);
    } 
    else IJ.error("Selection required");
  }
  
  public static ImagePlus getKymograph(ImagePlus imp,Roi r,int lineWidth,int mode,boolean smooth,boolean landscape,int projection,boolean calibration,double scaling ){
    return  getKymograph(imp,new Roi[]{r},lineWidth,mode,smooth,landscape, projection,calibration,scaling);
  }
  public static ImagePlus getKymograph(ImagePlus imp,Roi[] rois, int lineWidth, int mode, boolean smooth, boolean landscape, int projection,boolean calibration,double scaling ) {
    int zSlice =imp.getZ();
    int tSlice =imp.getT();
    LUT[] luts =imp.getLuts();
    
    // Each split image holds a single channel, which is why channel index 1 is used when indexing
    // it below.
    ImagePlus[] imst =ChannelSplitter.split(imp);
    ImagePlus[] impo =new ImagePlus[imst.length];
    Calibration cal=imp.getCalibration();
    double pWidth= cal.pixelWidth;
    double pDepth= cal.pixelDepth;
    // For example, pixelDepth 0.5 and pixelWidth 0.1 give zscale 5, so each plane step spans five
    // rows after resizing.
    double zscale=calibration? pDepth/pWidth:1;
    
    Range[] ranges=new Range[imst.length];
    
    for (int c =0; c <imst.length; c++) {
      ImageStack stack =imst[c].getImageStack();
      // Each channel's display range is kept and applied to its kymograph so contrast matches the
      // source.
      ranges[c]=new Range(imst[c].getDisplayRangeMin(),imst[c].getDisplayRangeMax());
      int size=0;
	  
      switch (projection) {
        case 1: // zt and xz plane
        size =imst[c].getNSlices();
        break;
        case 2: // zt and xt plane
        size =imst[c].getNFrames();
        break;
        default:
        // The whole channel stack is walked in stack order, so rows run through all slices of
        // frame 1, then those of frame 2.
        size =stack.getSize();
        break;
      }
      FloatProcessor fp;
      ImageProcessor[] prArr =new ImageProcessor[rois.length];
      int maxWidth=0;
      int minWidth=Integer.MAX_VALUE;
      int maxHeight=0;
      int minHeight=Integer.MAX_VALUE;
      for (int roiIndex =0; roiIndex <rois.length; roiIndex++) {
        double[] profile =new double[0];
        int profileSize =0;
        // A width of 0 or less falls back to each ROI's own stroke width.
        int width =lineWidth <=0 ?(int) rois[roiIndex].getStrokeWidth() :lineWidth;
        int z;
        double[] prDepth;
        for (z =1; z <=size; z++) {
          int id=0;
          switch (projection) {
            case 1: // zt and xz plane
            id =imst[c].getStackIndex(1,z,tSlice);
            break;
            case 2: // zt and xt plane
            id =imst[c].getStackIndex(1,zSlice,z);
            break;
            default:
            id =z;
            break;
          }
          prDepth =getProfile(stack.getProcessor(id), rois[roiIndex], width, mode);
          // The first plane fixes the row length; each row then takes profileSize values, row z−1
          // holding plane z.
          if (z==1) {
            profileSize =prDepth.length;
            profile =new double[size *profileSize];
          }
          for (int s =0; s <profileSize; s++) {
            int indice=(z -1) *profileSize +s;
            profile[indice] =prDepth[s];
          }
        }
        int wid=profileSize;
        int hei=size;
        // FloatProcessor reads the array row by row, so width is the profile length and height is
        // the plane count.
        fp=new FloatProcessor(wid,hei,profile);
        fp.setInterpolate(true);
        fp.setInterpolationMethod(FloatProcessor.BILINEAR);
        // For example, 11 rows with zscale 1 and scaling 2 give (11−1)×1×2 = 20 rows.
        // A single plane still gives one row.
        hei=Math.max(1, (int)Math.round((hei -1) * zscale * scaling));
        maxWidth=Math.max(maxWidth, wid);
        minWidth=Math.min(minWidth, wid);
        maxHeight=Math.max(maxHeight, hei);
        minHeight=Math.min(minHeight, hei);
        // Smoothing is done before resizing, on the unstretched rows.
        if (smooth)fp.smooth();
        // Bilinear resize stretches only the plane axis to the new height; the width is kept.
        prArr[roiIndex]=fp.resize(wid,hei);
      }
// Merge ImageProcessors
      if (prArr.length >1) {
// one slice per roi
        ImageStack prim;
        // rotateLeft swaps width and height, so the landscape stack is built as minHeight by
        // minWidth.
        prim=landscape? 
          new ImageStack(minHeight, minWidth):
          new ImageStack(minWidth, minHeight);
        for (int i =0; i <prArr.length; i++) {
          // Centred crop to the common size, using integer division: a width of 60 with minWidth 50
          // starts at x = 30−25 = 5.
          prArr[i].setRoi(Math.round(prArr[i].getWidth() /2 -minWidth / 2),Math.round(prArr[i].getHeight()/2-minHeight/2),minWidth,minHeight); // crop to the common size
          ImageProcessor p =prArr[i].crop();
          prim.addSlice(landscape?p.rotateLeft():p);
        }
        impo[c] =new ImagePlus(imst[c].getTitle(),prim);
      } else if (prArr.length ==1) {
        // A single ROI gives a one-plane image instead of a stack.
        ImageProcessor p =landscape ?prArr[0].rotateLeft():prArr[0];
        impo[c] =new ImagePlus(imst[c].getTitle(),p);
      }
      // A LUT is copied only when the source has one at that channel index.
      if(c<luts.length)impo[c].setLut(luts[c]);
      impo[c].setDisplayRange(ranges[c].min,ranges[c].max);
    }
    // The per-channel images are merged into one hyperstack named after the source image.
    return ImPlus.getHyperStack(imp.getTitle(),impo,true);
  }
  public static double[] getProfile(ImageProcessor ip, Roi roi, int  lineWidth , int mode ) {
	  ImagePlus impTemp = new ImagePlus("", ip.duplicate());
	  double[] pr ;
	  // Mode 0 is treated as 1 for the across-width statistic.
	  int modeStat =mode > 0 ? mode :1;
  // strip profile
  if (lineWidth > 1) {
    impTemp.setRoi(roi);
    // The straightened strip runs along the line and is lineWidth pixels high, so each column is
    // one cross-section of the line.
    ImageProcessor ips = (new Straightener()).straighten(impTemp, roi, lineWidth );
    int iw =ips.getWidth();
    int ih =ips.getHeight();
    pr =new double[iw];
    for ( int x =0; x <iw; x++) {
      double[] cx =new double[ih];
      for ( int y =0; y < ih; y++) {
        cx[y] =ips.getPixelValue(x,y);
      }
      // For example, width 5 gives a column of 5 values, reduced to one by the chosen statistic.
      pr[x] =Geometry.getStat(modeStat,cx);
    }
  }
else {
  impTemp.setRoi(roi);
  // Width 1 or less uses ImageJ's plain profile along the selection.
  pr =new ProfilePlot(impTemp).getProfile();
}
// Only the duplicate received the ROI, so the caller's processor keeps no selection.
impTemp.flush();
return pr;
}
}
