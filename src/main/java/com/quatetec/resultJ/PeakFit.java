/*
 * Fits a peak model to a sampled profile with the Apache Commons Math Nelder-Mead simplex, then
 * exposes the fitted curve, values, peak points and R² for a parameter array. The mode picks the
 * model once, at construction. doFit must run first because it loads the profile into the model,
 * and the other methods evaluate over the x values it stored.
 */
package com.quatetec.resultJ;

import java.util.ArrayList;

import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

public class PeakFit
// =============================================================================
{
    private final PeakFunction function;

    /**
     * Indexed by the mode constants: "Default" for 0, "Multi" for 1.
     */
    public static final String[] FIT_MODE_LABEL = {"Default", "Multi"};
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_MULTI = 1;

    public PeakFit()
// -------------------------------------------------------------------------
    {
        this(MODE_DEFAULT);
    }


    public PeakFit(int mode)
// -------------------------------------------------------------------------
    {
        // Only MODE_MULTI selects the multi-peak model, and any other value falls back to the
        // single peak.
        switch (mode) {
            case MODE_MULTI: {
                function = new MultiPeakFunction();
                break;
            }
            default: {
                function = new PeakFunction();
            }
        }
    }

    public double[] doFit(double[] x, double[] y, double xSeed, int loops)
    {
        function.setProfile(x, y, xSeed);
        // Convergence depends only on the relative change of 1e-4, because the absolute threshold
        // of -1 can never be met by a difference.
        SimplexOptimizer optimizer = new SimplexOptimizer(1e-4, -1);
        ArrayList<OptimizationData> list = new ArrayList<>();
        // loops caps the objective evaluations. Going past it makes the optimizer throw, which is
        // caught below and ends in an empty result.
        list.add(new MaxEval(loops));
        list.add(new ObjectiveFunction(function));
        list.add(GoalType.MINIMIZE);
        list.add(new InitialGuess(function.getInitalGuess()));
        // Initial simplex step sizes come from the model, which has already replaced zero steps
        // with 0.1.
        list.add(new NelderMeadSimplex(function.getSteps()));
        try {
            PointValuePair optimum = optimizer.optimize(list.toArray(new OptimizationData[0]));
            return optimum.getPoint();
        } catch (Exception e) {
            RJ.log(e.toString());
        }
        return new double[0];
    }
    public double[] getValues(double[] params)
    {
        return function.getValues(params);
    }

    public DoublePolygon getCurve(double[] params)
    {
        return function.getFittedCurve(params);
    }

    public PeakPoint[] getPeakPoints(double[] params)
    {
        return function.getPeakPoints(params);
    }
    public double getRsquared(double[] params)
    {
        return function.getRsquared(params);
    }
}
