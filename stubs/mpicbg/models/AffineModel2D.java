// Stand-in for the mpicbg library (not served by a Maven registry): only what this project calls.
package mpicbg.models;

import java.util.Collection;

/**
 * Affine transform x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12, fitted to landmark pairs by
 * least squares. Starts as the identity.
 */
public class AffineModel2D
{
    private double m00 = 1, m01, m02, m10, m11 = 1, m12;

    /**
     * Fits the transform taking each first point onto its match. Needs three pairs whose first
     * points are not all on one line.
     */
    public <P extends PointMatch> void fit(Collection<P> matches)
            throws NotEnoughDataPointsException, IllDefinedDataPointsException
    {
        if (matches.size() < 3) {
            throw new NotEnoughDataPointsException(matches.size() + " pairs, 3 needed");
        }
        double px = 0, py = 0, qx = 0, qy = 0;
        for (PointMatch m : matches) {
            px += m.getP1().getL()[0];
            py += m.getP1().getL()[1];
            qx += m.getP2().getL()[0];
            qy += m.getP2().getL()[1];
        }
        int n = matches.size();
        px /= n;
        py /= n;
        qx /= n;
        qy /= n;
        // normal equations on centred coordinates: A = (sum q p') (sum p p')^-1
        double sxx = 0, sxy = 0, syy = 0, uxx = 0, uxy = 0, uyx = 0, uyy = 0;
        // Every pair counts equally, whereas mpicbg weights each pair by its match weight, which
        // this stub's PointMatch does not carry.
        for (PointMatch m : matches) {
            double x = m.getP1().getL()[0] - px, y = m.getP1().getL()[1] - py;
            double u = m.getP2().getL()[0] - qx, v = m.getP2().getL()[1] - qy;
            sxx += x * x;
            sxy += x * y;
            syy += y * y;
            uxx += u * x;
            uxy += u * y;
            uyx += v * x;
            uyy += v * y;
        }
        double det = sxx * syy - sxy * sxy;
        if (Math.abs(det) <= 1e-12 * Math.max(1, sxx * syy)) {
            throw new IllDefinedDataPointsException("the points are on one line");
        }
        m00 = (uxx * syy - uxy * sxy) / det;
        m01 = (uxy * sxx - uxx * sxy) / det;
        m10 = (uyx * syy - uyy * sxy) / det;
        m11 = (uyy * sxx - uyx * sxy) / det;
        m02 = qx - m00 * px - m01 * py;
        m12 = qy - m10 * px - m11 * py;
    }

    /**
     * Nothing is thrown when det is 0, unlike mpicbg, which throws NoninvertibleModelException for
     * a transform that cannot be inverted.
     */
    public double[] applyInverse(double x, double y)
    {
        double det = m00 * m11 - m01 * m10;
        double dx = x - m02, dy = y - m12;
        return new double[]{(m11 * dx - m01 * dy) / det, (m00 * dy - m10 * dx) / det};
    }
}
