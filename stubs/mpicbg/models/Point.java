// Stand-in for the mpicbg library (not served by a Maven registry): only what this project calls.
package mpicbg.models;

/**
 * Point of a landmark pair, with its coordinates.
 */
public class Point
{
    /**
     * Keeps local coordinates only, whereas mpicbg's Point also keeps world coordinates.
     */
    private final double[] l;

    public Point(double[] l)
    {
        this.l = l;
    }

    public double[] getL()
    {
        return l;
    }
}
