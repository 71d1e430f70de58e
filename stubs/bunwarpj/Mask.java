// Stand-in for bUnwarpJ (not served by a Maven registry): only what this project calls, a plain
// landmark registration in place of the elastic one.
package bunwarpj;

/**
 * Mask of the pixels taking part in the registration; the stand-in's masks take the whole image.
 */
public class Mask
{
    /**
     * The body is empty and keeps no pixels, whereas bUnwarpJ's Mask stores a width by height
     * mask.
     */
    public Mask(int width, int height)
    {
    }
}
