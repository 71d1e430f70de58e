/*
 * ImageJ plugin entry point that opens a new CombineStack window each time it is run.
 */
import com.quatetec.microbeJ.CombineStack;

import ij.plugin.PlugIn;

/**
 * Opens the Combine Stack frame.
 */
public class CombineStack_ implements PlugIn {

  public void run(String arg) {
    new CombineStack().setVisible(true);
  }
}
