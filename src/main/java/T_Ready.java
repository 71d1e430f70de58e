/*
 * Crops all slices of the active image to one shared window and shows the result in a new window
 * titled temp. For each slice, autoCrop scans only the center row and the center column.
 * getRangeValue gives the first index above the threshold and an exclusive end just past the last
 * such index. run uses threshold 0.
 */
import ij.ImagePlus;
import ij.ImageStack;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;

import org.apache.commons.lang3.ArrayUtils;

public class T_Ready implements PlugInFilter 
{
ImagePlus imp;
int method;
int mode;
int size;

public int setup(String arg, ImagePlus imp) 
{this.imp=imp; return DOES_ALL; }

public void run(ImageProcessor ip) 
{ if (!getUserParameters()) return;
  ImageStack st = imp.getImageStack(); 
  ImagePlus cropped =new ImagePlus("temp",autoCrop(st,0));
  cropped.show();
 }

public ImageStack autoCrop(ImageStack st,int thr)
{int xStart = 0; int xEnd=st.getWidth();
 int yStart = 0; int yEnd=st.getHeight();
 int  w, h,size; w=st.getWidth(); h=st.getHeight(); size = st.getSize();
 int xCenter  = Math.round(w/2); int yCenter = Math.round(h/2);
 ImageProcessor ipSt;
 int[] r0= new int[w]; int[] c0= new int[h];// center row and center column
 int[] rCrop; int[] cCrop;// [start,end]
 for (int i=1;i<=size;i++)
    { ipSt = st.getProcessor(i) ;   
      ipSt.getRow (0,yCenter, r0,w); ipSt.getColumn(xCenter, 0,c0,h);
      rCrop = getRangeValue(r0,thr);  cCrop = getRangeValue(c0,thr);
      // Starts only grow and ends only shrink, so the window is the intersection over all slices.
      // A slice with nothing above the threshold yields -1 and length+1, which leaves the window
      // unchanged.
      if (rCrop[0]>xStart      ) {xStart       = rCrop[0];}
      if (rCrop[1]<xEnd        ) {xEnd         = rCrop[1];}
      if (cCrop[0]>yStart      ) {yStart       = cCrop[0];}
      if (cCrop[1]<yEnd        ) {yEnd         = cCrop[1];}  
    }
 return st.crop(xStart,yStart,0,xEnd-xStart,yEnd-yStart,size);
}
 

public int[] getRangeValue(int[] in, int thr) 
{ int[] rst = new int[2];   
  int len   = in.length;
  rst[0]    = getIndexFirstvalue(in,thr);
  // reverses the array in place to find the last index above the threshold
  ArrayUtils.reverse(in);    
  // If the last index above the threshold is j, the reversed array finds it at len-1-j, so this
  // gives j+1. For len 10 and j 7: 10-2=8.
  rst[1]    = len-getIndexFirstvalue(in,thr);
  return rst;
}
public int getIndexFirstvalue(int[] in, int thr) 
{ for (int i=0;i<in.length;i++) {if (in[i]>thr) return i;}
return -1;
}

private boolean getUserParameters()
{
return true;
}
}
