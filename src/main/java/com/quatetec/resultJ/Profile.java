/*
 * Samples an image along a path by reading, at each vertex, a short line of interpolated values
 * across the path and reducing it to one number with Geometry.getStat. Results keep the order of
 * the path.
 */
package com.quatetec.resultJ;

import ij.process.ImageProcessor;

/**
 * Intensity profile along a polyline, with a thickness across it.
 */
public class Profile
// =============================================================================
{
    /**
     * One value a vertex of path: the statistic (Geometry codes, 0 the mean) of the pixels on the
     * line of the given thickness across the path at that vertex, pixels outside boundary left out.
     * A vertex with no pixel gives NaN.
     *
     * @param boundary outline the pixels must lie in, or null
     */
    public static double[] getProfile(ImageProcessor ip, DoublePolygon path, int thickness, int method, DoublePolygon boundary)
    {
        int n = path.npoints;
        double[] profile = new double[n];
        // A thickness of 0 or less still samples the vertex once.
        int count = Math.max(thickness, 1);
        for (int i = 0; i < n; i++) {
            // Neighbours are clamped at the ends, so the end vertices use a one-sided tangent; for
            // example, vertex 0 uses points 0 and 1.
            int i0 = Math.max(i - 1, 0);
            int i1 = Math.min(i + 1, n - 1);
            double tx = path.xpoints[i1] - path.xpoints[i0];
            double ty = path.ypoints[i1] - path.ypoints[i0];
            double norm = Math.sqrt(tx * tx + ty * ty);
            // The normal is the tangent turned a quarter turn. Coincident neighbours give a norm
            // of 0 and a zero normal, so every sample falls on the vertex itself.
            double nx = norm > 0 ? -ty / norm : 0;
            double ny = norm > 0 ? tx / norm : 0;
            double[] values = new double[count];
            for (int k = 0; k < count; k++) {
                // Samples are one pixel apart and centred on the vertex: thickness 3 gives offsets
                // −1, 0 and 1, and thickness 4 gives −1.5, −0.5, 0.5 and 1.5.
                double offset = k - (count - 1) / 2.0;
                double x = path.xpoints[i] + nx * offset;
                double y = path.ypoints[i] + ny * offset;
                values[k] = boundary != null && !boundary.contains(new FloatPoint(x, y)) ? Double.NaN : ip.getInterpolatedValue(x, y);
            }
            profile[i] = Geometry.getStat(method, values);
        }
        return profile;
    }
}
