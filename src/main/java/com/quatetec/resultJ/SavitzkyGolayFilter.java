/*
 * Builds the convolution weights for two-dimensional Savitzky-Golay smoothing from a least-squares
 * polynomial fit over a square window. The fit is solved once by QR, so the same kernel serves
 * every pixel.
 */
package com.quatetec.resultJ;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Two-dimensional Savitzky-Golay smoothing: the value of the least-squares polynomial fitted to
 * the window around each pixel.
 */
public class SavitzkyGolayFilter
// =============================================================================
{
    /**
     * Smoothing kernel of (2 size + 1)² weights, indexed [x][y], for a polynomial of the given
     * total order, lowered to 2 size when the window is too small for it. The weights sum to 1.
     */
    public static double[][] getKernel(int size, int order)
    {
        int w = 2 * size + 1;
        // A w-point axis can fit at most degree 2 size, so higher orders are clipped: size 1 with
        // order 5 becomes order 2.
        order = Math.min(order, 2 * size);
        // Counts the monomials x^i y^j with i + j <= order; order 2 gives 6, taken in the order 1,
        // y, y², x, xy, x².
        int terms = (order + 1) * (order + 2) / 2;
        RealMatrix a = MatrixUtils.createRealMatrix(w * w, terms);
        for (int x = -size; x <= size; x++) {
            for (int y = -size; y <= size; y++) {
                int t = 0;
                for (int i = 0; i <= order; i++) {
                    for (int j = 0; i + j <= order; j++) {
                        // Row (x + size) w + (y + size) lists the window points with x as the
                        // outer index. Math.pow(0, 0) is 1, so column 0 is all ones.
                        a.setEntry((x + size) * w + y + size, t++, Math.pow(x, i) * Math.pow(y, j));
                    }
                }
            }
        }
        // Row 0 of the pseudo-inverse gives the constant term, the fitted value at the centre.
        RealMatrix inverse = new QRDecomposition(a).getSolver().getInverse();
        double[][] kernel = new double[w][w];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < w; y++) {
                // Size 0 gives w 1 and order 0, so the kernel is [[1]] and leaves the image
                // unchanged.
                kernel[x][y] = inverse.getEntry(0, x * w + y);
            }
        }
        return kernel;
    }
}
