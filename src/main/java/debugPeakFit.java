/*
 * Runs a one-off peak fit on a fixed curve. 55 sample points go into a DoublePolygon, and their x
 * and y arrays are converted to double arrays and handed to PeakFit.doFit. The returned
 * coefficients go straight to getPeakPoints. The run argument plays no part.
 */
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.PeakFit;

import ij.plugin.PlugIn;

public class debugPeakFit implements PlugIn
{
public void run(String arg)
{
    
    // The samples step by about 0.0326 in x, from 0 to about 1.758. y climbs from about 2178 to a
    // single maximum of about 8285 near x 0.814, then falls to 1922, so the curve has one peak.
    DoublePolygon p = new DoublePolygon(6);
    p.addPoint(     0.0            ,    2178.25      );
    p.addPoint(     0.032554537    ,    2242.4       );
    p.addPoint(     0.06511085     ,    2328.6667    );
    p.addPoint(     0.09766772     ,    2405.7144    );
    p.addPoint(     0.13021916     ,    2463.5       );
    p.addPoint(     0.16277012     ,    2596.875     );
    p.addPoint(     0.19532092     ,    2712.875     );
    p.addPoint(     0.22786987     ,    2862.75      );
    p.addPoint(     0.26042214     ,    2993.75      );
    p.addPoint(     0.2929755      ,    3171.125     );
    p.addPoint(     0.3255272      ,    3319.625     );
    p.addPoint(     0.35808325     ,    3478.75      );
    p.addPoint(     0.39063993     ,    3637.875     );
    p.addPoint(     0.4231972      ,    3788.375     );
    p.addPoint(     0.45574844     ,    3916.25      );
    p.addPoint(     0.48830393     ,    4045.625     );
    p.addPoint(     0.5208545      ,    4229.5       );
    p.addPoint(     0.5534053      ,    4512.0       );
    p.addPoint(     0.58595884     ,    4863.5       );
    p.addPoint(     0.61850864     ,    5295.625     );
    p.addPoint(     0.65106076     ,    5855.75      );
    p.addPoint(     0.68361324     ,    6488.375     );
    p.addPoint(     0.7161688      ,    7130.0       );
    p.addPoint(     0.74872243     ,    7715.125     );
    p.addPoint(     0.7812741      ,    8157.5       );
    // This is the highest sample of the set. The next one, at x 0.846, is only about 9 lower
    // (8275.75), so the top is nearly flat across these two points.
    p.addPoint(     0.8138297      ,    8284.875     );
    p.addPoint(     0.84638166     ,    8275.75      );
    p.addPoint(     0.87893414     ,    8067.125     );
    p.addPoint(     0.9114866      ,    7609.25      );
    p.addPoint(     0.94403917     ,    7034.625     );
    p.addPoint(     0.9765927      ,    6437.375     );
    p.addPoint(     1.0091438      ,    5840.125     );
    p.addPoint(     1.0417011      ,    5316.75      );
    p.addPoint(     1.0742519      ,    4955.125     );
    p.addPoint(     1.1068035      ,    4657.25      );
    p.addPoint(     1.1393604      ,    4421.25      );
    p.addPoint(     1.171913       ,    4281.25      );
    p.addPoint(     1.204463       ,    4162.125     );
    p.addPoint(     1.237014       ,    4011.125     );
    p.addPoint(     1.2695656      ,    3851.75      );
    p.addPoint(     1.3021199      ,    3698.5       );
    p.addPoint(     1.3346713      ,    3531.75      );
    p.addPoint(     1.3672276      ,    3347.0       );
    p.addPoint(     1.3997799      ,    3195.125     );
    p.addPoint(     1.4323369      ,    3068.5       );
    p.addPoint(     1.4648882      ,    2908.875     );
    p.addPoint(     1.4974438      ,    2803.75      );
    p.addPoint(     1.5299971      ,    2676.875     );
    p.addPoint(     1.5625501      ,    2558.25      );
    p.addPoint(     1.5951021      ,    2448.5       );
    p.addPoint(     1.6276541      ,    2333.75      );
    p.addPoint(     1.660205       ,    2217.5       );
    p.addPoint(     1.6927581      ,    2069.875     );
    p.addPoint(     1.7253132      ,    1978.625     );
    p.addPoint(     1.7578666      ,    1922.0       );

        
	PeakFit peakFit = new PeakFit(1);
	double[] fitCoeff;
	// doFit receives the x values and the y values as two parallel double arrays of 55 entries
	// each, where index i of one matches index i of the other.
	fitCoeff = peakFit.doFit(Geometry.toDouble(p.getXpoints()), Geometry.toDouble(p.getYpoints()),
        Double.NaN,2000);
	
	// fitCoeff comes straight from doFit, so this call sees exactly the coefficients fitted to the
	// 55 points above.
	peakFit.getPeakPoints(fitCoeff);        
        
}
}
