// Stand-in for bUnwarpJ (not served by a Maven registry): only what this project calls, a plain
// landmark registration in place of the elastic one.
package bunwarpj;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Landmarks of one image, in pixels; landmark i of the source pairs with landmark i of the target.
 */
public class PointHandler
{
    private final List<Point> points = new ArrayList<>();

    public PointHandler(int width, int height)
    {
    }

    public void addPoint(int x, int y)
    {
        points.add(new Point(x, y));
    }

    public List<Point> getPoints()
    {
        return points;
    }
}
