// Stand-in for the mpicbg library (not served by a Maven registry): only what this project calls.
package mpicbg.models;

/**
 * Landmark pair: a point of the source and its match in the target.
 */
public class PointMatch
{
    /**
     * Keeps no weight, unlike mpicbg's PointMatch.
     */
    private final Point p1, p2;

    public PointMatch(Point p1, Point p2)
    {
        this.p1 = p1;
        this.p2 = p2;
    }

    public Point getP1()
    {
        return p1;
    }

    public Point getP2()
    {
        return p2;
    }
}
