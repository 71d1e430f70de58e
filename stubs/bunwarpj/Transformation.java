// Stand-in for bUnwarpJ (not served by a Maven registry): only what this project calls, a plain
// landmark registration in place of the elastic one.
package bunwarpj;

import ij.ImagePlus;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Point;
import java.util.List;

/**
 * Registers the source image onto the target from the landmark pairs: each pixel is displaced by
 * the landmark displacements weighted by the inverse square of its distance to the landmarks, so
 * that with landmark weight 1 every landmark lands on its pair (0 leaves the images unmoved). The
 * other settings and the masks are not used.
 */
public class Transformation
{
    private final BSplineModel source, target;
    private final PointHandler sourcePh, targetPh;
    private final double landmarkWeight;
    private ImagePlus directResults, inverseResults;

    /**
     * Keeps only the models, the landmarks and the landmark weight, whereas bUnwarpJ's elastic
     * registration also uses the other arguments.
     */
    public Transformation(ImagePlus sourceImp, ImagePlus targetImp, BSplineModel source,
            BSplineModel target, PointHandler sourcePh, PointHandler targetPh, Mask sourceMsk,
            Mask targetMsk, double[][] sourceAffineMatrix, double[][] targetAffineMatrix,
            int min_scale_deformation, int max_scale_deformation, int min_scale_image,
            double divWeight, double curlWeight, double landmarkWeight, double imageWeight,
            double consistencyWeight, double stopThreshold, int outputLevel,
            boolean showMarquardtOptim, int accurate_mode, String fn_tnf_1, String fn_tnf_2,
            ImagePlus output_ip_1, ImagePlus output_ip_2, MainDialog dialog,
            ImageProcessor originalSourceIP, ImageProcessor originalTargetIP)
    {
        this.source = source;
        this.target = target;
        this.sourcePh = sourcePh;
        this.targetPh = targetPh;
        this.landmarkWeight = landmarkWeight;
    }

    /**
     * The source registered onto the target.
     */
    public void doUnidirectionalRegistration()
    {
        directResults = new ImagePlus("Registered Source Image",
                warp(source.getImage(), target.getImage(), targetPh.getPoints(), sourcePh.getPoints()));
    }

    /**
     * Also the target registered onto the source.
     */
    public void doBidirectionalRegistration()
    {
        doUnidirectionalRegistration();
        inverseResults = new ImagePlus("Registered Target Image",
                warp(target.getImage(), source.getImage(), sourcePh.getPoints(), targetPh.getPoints()));
    }

    public ImagePlus getInverseResults()
    {
        return inverseResults;
    }

    /**
     * The image moved into the frame of the reference: the pixel at x takes the image value at x
     * plus the displacement from the reference landmarks to the image landmarks.
     */
    private FloatProcessor warp(FloatProcessor image, FloatProcessor reference, List<Point> from,
            List<Point> to)
    {
        int n = Math.min(from.size(), to.size());
        FloatProcessor r = new FloatProcessor(reference.getWidth(), reference.getHeight());
        for (int y = 0; y < r.getHeight(); y++) {
            for (int x = 0; x < r.getWidth(); x++) {
                double w = 0, dx = 0, dy = 0;
                for (int k = 0; k < n && !Double.isInfinite(w); k++) {
                    Point p = from.get(k), q = to.get(k);
                    double d2 = (x - p.x) * (x - p.x) + (y - p.y) * (y - p.y);
                    double wk = 1 / d2;
                    // A pixel exactly on a landmark has d2 = 0, so wk is infinite: it takes that
                    // landmark's displacement alone, and the loop condition stops the sum there.
                    if (Double.isInfinite(wk)) {
                        w = wk;
                        dx = q.x - p.x;
                        dy = q.y - p.y;
                    } else {
                        w += wk;
                        dx += wk * (q.x - p.x);
                        dy += wk * (q.y - p.y);
                    }
                }
                if (!Double.isInfinite(w) && w > 0) {
                    dx /= w;
                    dy /= w;
                }
                // With landmark weight 0.5, a pixel moves half its blended displacement, whereas
                // bUnwarpJ weighs the landmark term inside an optimized energy.
                r.setf(x, y, (float) image.getInterpolatedPixel(x + landmarkWeight * dx, y + landmarkWeight * dy));
            }
        }
        return r;
    }
}
