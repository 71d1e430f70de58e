// Stand-in for the mpicbg library (not served by a Maven registry): only what this project calls.
package mpicbg.ij;

import ij.process.ImageProcessor;
import mpicbg.models.AffineModel2D;

/**
 * Maps a source image into a target image through a transform: each target pixel takes the source
 * value at its inverse-transformed position (0 outside the source).
 */
public class InverseTransformMapping<T extends AffineModel2D>
{
    private final T transform;

    public InverseTransformMapping(T transform)
    {
        this.transform = transform;
    }

    /**
     * Nearest source pixel.
     */
    public void map(ImageProcessor source, ImageProcessor target)
    {
        map(source, target, false);
    }

    /**
     * Source value interpolated by the source's interpolation method.
     */
    public void mapInterpolated(ImageProcessor source, ImageProcessor target)
    {
        map(source, target, true);
    }

    private void map(ImageProcessor source, ImageProcessor target, boolean interpolated)
    {
        for (int y = 0; y < target.getHeight(); y++) {
            for (int x = 0; x < target.getWidth(); x++) {
                double[] p = transform.applyInverse(x, y);
                // Target pixels whose position falls outside the source are still written here
                // with whatever the source returns there, whereas mpicbg skips them and leaves
                // them as they were.
                target.putPixel(x, y, interpolated ? source.getPixelInterpolated(p[0], p[1])
                        : source.getPixel((int) Math.round(p[0]), (int) Math.round(p[1])));
            }
        }
    }
}
