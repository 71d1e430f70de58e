/*
 * Gathers static helpers that send user-facing output through ImageJ's IJ class, load icons from
 * the classpath and hold one shared formula evaluator. Every member is static, so callers use RJ
 * without an instance, and every evaluate call reuses the same evaluator object.
 */
package com.quatetec.resultJ;

import ij.IJ;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Static services shared by the plugins: logging, messages and icons.
 */
public class RJ
// =============================================================================
{
    /**
     * An alpha of zero makes this colour paint nothing.
     */
    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * Icon of the jar's icons folder: /icons/name.png.
     */
    public static ImageIcon getIcon(String name)
    {
        URL url = RJ.class.getResource("/icons/" + name + ".png");
        // A missing resource gives an empty icon instead of null, so callers can use the result
        // without a check.
        return url == null ? new ImageIcon() : new ImageIcon(url);
    }

    public static void showError(String message)
    {
        IJ.error(message);
    }

    public static void showError(String message, Exception e)
    {
        // The exception's toString, its class name and message, goes on a second line of the
        // dialog.
        IJ.error(message + "\n" + e);
    }

    public static String d2s(double value)
    {
        // The value is rounded to four decimals, so 1/3 shows as 0.3333.
        return IJ.d2s(value, 4);
    }

    /**
     * Frees the memory of the images and data no longer used.
     */
    public static void clearMemory()
    {
        // System.gc only requests a collection, and the JVM may defer it.
        System.gc();
    }

    public static void log(String message)
    {
        IJ.log(message);
    }

    /**
     * The platform's look and feel for the Swing frames; the current one stays if it is missing.
     */
    public static void setLookAndFeel()
    {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
    }

    /**
     * Records a key pressed in a frame as ImageJ's key down, so Escape stops the running commands.
     */
    public static void setKeyDown(int keyCode)
    {
        IJ.setKeyDown(keyCode);
    }

    /**
     * The evaluator of header formulas.
     */
    public static final ExtendedDoubleEvaluator evaluator = new ExtendedDoubleEvaluator();

    /**
     * Value of an arithmetic expression; IllegalArgumentException when it does not read.
     */
    public static Object evaluate(String expression)
    {
        return evaluator.evaluate(expression);
    }
}
