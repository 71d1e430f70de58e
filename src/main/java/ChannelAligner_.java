/*
 * Shifts chosen channels of an image by a sub-pixel X/Y offset, with a live preview. setup caches,
 * for each channel, the plane at the current slice and frame, and switches a composite image to
 * composite display; showDialog reads the saved settings and opens the dialog, whose listener
 * copies each edit into the static fields and Prefs. During preview, run rebuilds only those
 * reference planes from copies of the cached ones. On OK it puts the cached planes back, applies
 * the static translate to every plane of the image, or of each open image, and restores the
 * earlier display mode and LUTs.
 */
import com.quatetec.resultJ.ImPlus;

import ij.CompositeImage;
import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.gui.DialogListener;
import ij.gui.GenericDialog;
import ij.gui.Roi;
import ij.plugin.filter.ExtendedPlugInFilter;
import ij.plugin.filter.PlugInFilterRunner;
import ij.process.ImageProcessor;
import ij.process.LUT;

import java.awt.AWTEvent;
import java.awt.Color;
import java.util.Arrays;

public class ChannelAligner_ implements ExtendedPlugInFilter, DialogListener {
  private ImagePlus imp;
  private ImageStack stack;
  private static final String[] POSITIONS = {"both", "slices", "frames"};
  private static final String[] CHANNELS = {"current", "all"};
  private static final String[] METHODS = ImageProcessor.getInterpolationMethods();
  /**
   * Static, so the offsets, method, position and apply-to-all choice carry over between runs in
   * the same session, in addition to the values stored in Prefs.
   */
  private static double xOffset, yOffset;
  private static int nbChannels, nbSlices, nbFrames, refChannel, refSlice, refFrame;
  private static int method=0, position=0;
  private static boolean applyToAll=false;
  /**
   * Planes of each channel at the reference slice and frame as they were in setup; every preview
   * shifts a fresh duplicate of these, so offsets never add up across previews.
   */
  private ImageProcessor[] cProcessor;
  /**
   * One flag per channel, changed by the dialog's checkboxes; only the channel shown when setup
   * ran starts active.
   */
  private boolean[] cActive;
  private String[] cLabel;
  private LUT[] luts;
  private Color cColor;
  private int compositeMode;
  private GenericDialog gd;
  private PlugInFilterRunner pfr;
  private int flags = DOES_8G+DOES_16+DOES_32+DOES_STACKS;
  /**
   * Set after the first OK pass, so the stack-wide shift is applied once even if run is called
   * again.
   */
  private boolean done;

  public int setup(String arg, ImagePlus imp) {
  	if (imp == null) return flags;
    this.imp = imp;
    nbChannels = imp.getNChannels();
    nbSlices = imp.getNSlices();
    nbFrames = imp.getNFrames();
    refChannel = imp.getC();
    refSlice = imp.getZ();
    refFrame = imp.getT();
    cProcessor = new ImageProcessor[nbChannels];
    cActive = new boolean[nbChannels];
    cLabel = new String[nbChannels];
    stack = imp.getImageStack();
    for (int i = 0; i < nbChannels; i++) {
      int index = imp.getStackIndex(i+1, refSlice, refFrame);
      cProcessor[i] = stack.getProcessor(index);
      cLabel[i] = "ch. " + (i + 1);
      // For example, with 3 channels viewed at channel 2, the flags start as false, true, false.
      cActive[i] = i + 1 == refChannel;
    }
    if (imp.isComposite()) {
      CompositeImage ci = (CompositeImage) imp;
      luts = ImPlus.getLuts(ci);
      compositeMode = ci.getMode();
      // Composite display lets the shifted channel be seen over the others; the mode and LUTs
      // saved here are put back by resetCompositeMode.
      ci.setMode(CompositeImage.COMPOSITE);
      ci.setLuts(luts);
      ci.updateAndDraw();
    }
    done = false;
    return flags;
  }

  public void resetCompositeMode() {
    resetCompositeMode(imp, compositeMode, luts);
  }

  public static void resetCompositeMode(ImagePlus imp, int compositeMode, LUT[] luts) {
    if (imp.isComposite()) {
      CompositeImage ci = (CompositeImage) imp;
      ci.setMode(compositeMode);
      ci.setLuts(luts);
      ci.updateAndDraw();
    }
  }

  public void run(ImageProcessor ip) {
    if (gd.wasOKed()) {
      if (!done) {
        // Zero offsets put back copies of the cached planes, so the final shift starts from the
        // unshifted data rather than from a previewed plane.
        translate(0, 0);
        if (applyToAll) {
          ImagePlus[] imps = ImPlus.getOpenedImagePlus();
          for (ImagePlus image : imps) {
            LUT[] lut = ImPlus.getLuts(image);
            // The source image's mode is the one read before setup switched it to composite.
            int compositeMode = image == imp ? this.compositeMode : image.isComposite() ? ((CompositeImage) image).getMode():0;
            // Every image gets the same channel flags; the static translate pads or trims them to
            // that image's channel count.
            translate(image, xOffset, yOffset, cActive, method, position);
            IJ.log(">"+lut);
            resetCompositeMode(image, compositeMode, lut);
          }
        } else {
          translate(imp, xOffset, yOffset, cActive, method, position);
           resetCompositeMode();
        }
      }
      done = true;
    } else if (gd.wasCanceled()) {
      translate(0, 0);
      resetCompositeMode();
    } else {
      // Neither OK nor Cancel yet means this is a preview call.
      translate(xOffset, yOffset);
    }
  }

  /**
   * Replaces the reference-slice plane of every channel with a duplicate of its cached original,
   * shifting only the active ones; zero offsets therefore act as a restore.
   */
  private void translate(double xOffset, double yOffset) {
    for (int i = 0; i < nbChannels; i++) {
      int index = imp.getStackIndex(i+1, refSlice, refFrame);
      ImageProcessor ip = cProcessor[i].duplicate();
      if (cActive[i]) {
        ip.setInterpolationMethod(method);
        ip.translate(xOffset, yOffset);
      }
      stack.setProcessor(ip, index);
    }
    imp.setStack(stack);
    imp.updateAndDraw();
  }

  public int showDialog(ImagePlus imp, String command, PlugInFilterRunner pfr) {
    this.pfr = pfr;
    method = (int) Prefs.get("MicrobeJ.translate.method", 0);
    position = (int) Prefs.get("MicrobeJ.translate.position", 0);
    xOffset = Prefs.get("MicrobeJ.translate.xOffset", 0);
    yOffset = Prefs.get("MicrobeJ.translate.yOffset", 0);
    applyToAll = Prefs.get("MicrobeJ.translate.applyToAll", false);
    gd = new GenericDialog("Channel Aligner");
    boolean multiCh=nbChannels > 1;
    if (multiCh) {
    	String[] labels = {"Channels"};
      gd.setInsets(0, 20, 0);
      gd.addCheckboxGroup(nbChannels, 1, cLabel, cActive, labels);
    }
    // Shows 1 decimal when both offsets are whole numbers, otherwise 3.
    int nDigits = xOffset == (int) xOffset && yOffset == (int) yOffset ? 1 : 3;
    gd.addNumericField("X offset (pixels): ", xOffset, nDigits, 8, "");
    gd.addNumericField("Y offset (pixels): ", yOffset, nDigits, 8, "");
    gd.addChoice("Method: ", METHODS, METHODS[method]);
    if (nbSlices > 1 && nbFrames > 1) {
      gd.addChoice("Positions: ", POSITIONS, POSITIONS[position]);
    }

    gd.addCheckbox("Apply to all", applyToAll);
    gd.addPreviewCheckbox(pfr, "Preview");

    // The listener must be registered before the dialog opens so each edit updates the fields that
    // the preview reads.
    gd.addDialogListener(this);
    gd.showDialog();
    if (gd.wasCanceled()) {
      // Puts back the planes a preview shifted.
      translate(0, 0);
      resetCompositeMode();
      return DONE;
    }
    return IJ.setupDialog(imp, flags);
  }

  public boolean dialogItemChanged(GenericDialog gd, AWTEvent e) {
    // Values must be read in the order the fields were added in showDialog; the channel checkboxes
    // exist only for more than one channel, so they are read only then.
    if (nbChannels > 1) {
      for (int i = 0; i < nbChannels; i++) {
        cActive[i] = gd.getNextBoolean();
      }
    }
    xOffset = gd.getNextNumber();
    yOffset = gd.getNextNumber();
    method = gd.getNextChoiceIndex();
    // Reset so that a stored position is not reused when the choice was not shown.
    position = 0;
    if (nbSlices > 1 && nbFrames > 1) {
      position = gd.getNextChoiceIndex();
    }
    applyToAll = gd.getNextBoolean();

    // Save preferences for next run
    Prefs.set("MicrobeJ.translate.method", method);
    Prefs.set("MicrobeJ.translate.position", position);
    Prefs.set("MicrobeJ.translate.xOffset", xOffset);
    Prefs.set("MicrobeJ.translate.yOffset", yOffset);
    Prefs.set("MicrobeJ.translate.applyToAll", applyToAll);

    // The values are already saved to Prefs at this point; returning false reports the input as
    // unusable, and the error message appears only on OK.
    if (gd.invalidNumber()) {
      if (gd.wasOKed()) {
        IJ.error("Offset is invalid.");
      }
      return false;
    }
    return true;
  }

  public void setNPasses(int nPasses) {

  }

  /**
   * Shifts every plane of each active channel in place. Position 1 walks only the slices (frame
   * 1), position 2 only the frames (slice 1), and any other value walks all slice and frame
   * planes. For example, 3 slices and 2 frames give 6 steps: slice runs 1..3 while frame goes from
   * 1 to 2.
   */
  public static void translate(ImagePlus imp, double xOffset, double yOffset, boolean[] cActive, int method, int position) {
    ImageStack stack = imp.getStack();
    int nSlices = imp.getNSlices();
    int nFrames = imp.getNFrames();
    int nChannels = imp.getNChannels();
    // Pads with false when the target has more channels than there are flags and drops the extra
    // flags when it has fewer.
    boolean[] cActive2 = Arrays.copyOf(cActive, nChannels);

    int nSteps =0;
    int index = 0;

    switch (position) {
      case 1:  // slices
      nSteps = nSlices;
      break;
      case 2:  // frames
      nSteps = nFrames;
      break;
      // With only slices or only frames this also visits each plane: 5 slices and 1 frame give 5
      // steps.
      default:
      nSteps = nSlices * nFrames;
    }

    ImageProcessor ip = null;
    int slice = 1;
    int frame = 1;
    Roi roi = imp.getRoi();
    // The selection is taken off for the shift and set back after the loop.
    imp.setRoi((Roi) null);
    IJ.showProgress(0);
    for (int c = 1; c <= nChannels; c++) {
      if (cActive2[c - 1]) {
        // restart at the first slice and frame for each channel
        slice = 1;
        frame = 1;
        for (int i = 1; i <= nSteps; i++) {
          index = imp.getStackIndex(c, slice, frame);

          ip = stack.getProcessor(index);
          ip.setInterpolationMethod(method);
          ip.translate(xOffset, yOffset);
          stack.setProcessor(ip, index);

          switch (position) {
          case 1:  // slices
          slice++;
          break;
          case 2:
          frame++;  // frames
          break;
          default:
          // After the last slice the counter wraps to 1 and the frame advances; on the final step
          // the frame passes nFrames, but the loop ends there.
          if (++slice > nSlices) {
            slice = 1;
            frame++;
          }
        }
        // The progress bar goes from 0 to 1 for each active channel in turn.
        IJ.showProgress((double) i / nSteps);
      }
    }
  }
  // Setting the stack back makes the display show the planes shifted in place.
  imp.setStack(stack);
  imp.setRoi(roi);
  imp.updateAndDraw();
}
}
