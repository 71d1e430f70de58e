/*
 * ImageJ plugin entry point: it wraps the active image in a new Experiment with empty settings and
 * shows that experiment's tree editor window.
 */
import com.quatetec.microbeJ.EditExperimentTreeFrame;
import com.quatetec.microbeJ.Experiment;

import ij.IJ;
import ij.plugin.PlugIn;

/**
 * Opens the experiment editor on an Experiment of the current image.
 */
public class ExperimentEditor_ implements PlugIn {

  public void run(String arg) {
    new EditExperimentTreeFrame(new Experiment(IJ.getImage())).setVisible(true);
  }
}
