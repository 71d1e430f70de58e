// Stand-in for bUnwarpJ (not served by a Maven registry): only what this project calls, a plain
// landmark registration in place of the elastic one.
package bunwarpj;

/**
 * Registration settings. The stand-in reads the mode and the landmark weight only.
 */
public class Param
{
    public int mode = 1;
    public int img_subsamp_fact = 0;
    public int min_scale_deformation = 0;
    public int max_scale_deformation = 2;
    public double divWeight = 0;
    public double curlWeight = 0;
    public double landmarkWeight = 0;
    public double imageWeight = 1;
    public double consistencyWeight = 10;
    public double stopThreshold = 0.01;
}
