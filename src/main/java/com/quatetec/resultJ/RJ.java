package com.quatetec.resultJ;

import ij.IJ;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Static services shared by the plugins: logging, messages and icons.
 */
public class RJ
// =============================================================================
{
    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * Icon of the jar's icons folder: /icons/name.png.
     */
    public static ImageIcon getIcon(String name)
    {
        URL url = RJ.class.getResource("/icons/" + name + ".png");
        return url == null ? new ImageIcon() : new ImageIcon(url);
    }

    public static void showError(String message)
    {
        IJ.error(message);
    }

    public static void showError(String message, Exception e)
    {
        IJ.error(message + "\n" + e);
    }

    public static String d2s(double value)
    {
        return IJ.d2s(value, 4);
    }

    public static void l(String message)
    {
        IJ.log(message);
    }
}
