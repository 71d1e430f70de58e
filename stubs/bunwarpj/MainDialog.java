// Stand-in for bUnwarpJ (not served by a Maven registry): only what this project calls, a plain
// landmark registration in place of the elastic one.
package bunwarpj;

/**
 * Keeps only this mode constant, whereas bUnwarpJ's MainDialog is the plugin's dialog.
 */
public class MainDialog
{
    /**
     * Registration mode that registers the source onto the target only.
     */
    public static final int MONO_MODE = 2;
}
