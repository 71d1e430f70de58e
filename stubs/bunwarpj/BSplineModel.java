// Stand-in for bUnwarpJ (not served by a Maven registry): only what this project calls, a plain
// landmark registration in place of the elastic one.
package bunwarpj;

import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

/**
 * Image of a registration. startPyramids prepares, on its own thread, the 32-bit copy the
 * registration samples; the stand-in keeps no pyramid and works at full resolution.
 */
public class BSplineModel
{
    private final ImageProcessor ip;
    private FloatProcessor image;
    private Thread thread;

    public BSplineModel(ImageProcessor ip, boolean isTarget, int subsamplingFactor)
    {
        this.ip = ip;
    }

    /**
     * The depth is ignored here, whereas bUnwarpJ keeps it as the number of pyramid levels to
     * build.
     */
    public void setPyramidDepth(int depth)
    {
    }

    public void startPyramids()
    {
        thread = new Thread(() -> {
            image = ip.convertToFloatProcessor();
            image.setInterpolationMethod(ImageProcessor.BILINEAR);
        });
        thread.start();
    }

    public Thread getThread()
    {
        return thread;
    }

    public FloatProcessor getImage()
    {
        return image;
    }
}
