/*
 * Extends the javaluator double evaluator with three functions registered in one shared Parameters
 * set, which both the constructor and the by-name lookup use. Values of any kind enter through the
 * public evaluate, which turns them into doubles and hands them to the overridden evaluate. That
 * one computes the added functions itself and passes all others to the parent.
 */
package com.quatetec.resultJ;

import com.fathzer.soft.javaluator.DoubleEvaluator;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Parameters;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The double evaluator with sqrt, pow and exp added, for header formulas and functions.
 */
public class ExtendedDoubleEvaluator extends DoubleEvaluator
// =============================================================================
{
    public static final Function SQRT = new Function("sqrt", 1);
    public static final Function POW = new Function("pow", 2);
    public static final Function EXP = new Function("exp", 1);
    /**
     * Declared after the three functions, so static initialization has created them before
     * getParameters registers them; declared first, it would register null.
     */
    private static final Parameters PARAMETERS = getParameters();

    public ExtendedDoubleEvaluator()
// -------------------------------------------------------------------------
    {
        super(PARAMETERS);
    }

    private static Parameters getParameters()
    {
        Parameters parameters = DoubleEvaluator.getDefaultParameters();
        parameters.add(SQRT);
        parameters.add(POW);
        parameters.add(EXP);
        return parameters;
    }

    /**
     * The function named name (any case) that takes count arguments, or null.
     */
    public static Function getFunction(String name, int count)
    {
        for (Function function : PARAMETERS.getFunctions()) {
            // The first function in the set's order that matches both the name and the argument
            // count wins: "POW" with 2 gives POW, and "pow" with 1 gives null.
            if (function.getName().equalsIgnoreCase(name) && count >= function.getMinimumArgumentCount()
                && count <= function.getMaximumArgumentCount()) {
                return function;
            }
        }
        return null;
    }

    /**
     * The function of the values, each read as a number (NaN when it is not one).
     */
    public Object evaluate(Function function, Iterator<Object> arguments)
    {
        ArrayList<Object> list = new ArrayList<Object>();
        while (arguments.hasNext()) {
            list.add(arguments.next());
        }
        ArrayList<Double> values = new ArrayList<Double>();
        for (double value : Property.toDouble(list.toArray())) {
            values.add(value);
        }
        return evaluate(function, values.iterator(), null);
    }

    @Override
    protected Double evaluate(Function function, Iterator<Double> arguments, Object evaluationContext)
    {
        // Identity comparison suffices because only these instances are registered under these
        // names.
        if (function == SQRT) {
            return Math.sqrt(arguments.next());
        } else if (function == POW) {
            return Math.pow(arguments.next(), arguments.next());
        } else if (function == EXP) {
            return Math.exp(arguments.next());
        }
        return super.evaluate(function, arguments, evaluationContext);
    }
}
