package com.quatetec.resultJ;

import ij.IJ;

/**
 * Static services shared by the plugins: logging, messages and icons.
 */
public class RJ
// =============================================================================
{
    public static void l(String message)
    {
        IJ.log(message);
    }
}
