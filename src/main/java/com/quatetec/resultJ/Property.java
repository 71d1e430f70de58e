/*
 * Key-value settings backed by a HashMap, with getters that coerce whatever was stored: numbers
 * pass through, text is parsed, and anything missing or unreadable falls back to the caller's
 * default. Static helpers classify and convert text for header formulas and criteria. A copy gets
 * its own map but shares the stored value objects, so setting a key on a copy leaves the original
 * unchanged.
 */
package com.quatetec.resultJ;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Settings stored by key. A value may be stored as text (from a file or a macro) or as an object;
 * the typed getters convert it, and give the default when the key is missing or does not convert.
 */
public class Property implements Serializable
// =============================================================================
{
    /**
     * Nothing converts values on set, so the same key may hold a String read from a file or a
     * Double set from code.
     */
    protected final HashMap<String, Object> map;

    public Property()
// -------------------------------------------------------------------------
    {
        map = new HashMap<String, Object>();
    }

    /**
     * Copy of the settings of property (none when it is null).
     */
    public Property(Property property)
// -------------------------------------------------------------------------
    {
        map = property == null ? new HashMap<String, Object>() : new HashMap<String, Object>(property.map);
    }

    public void set(String key, Object value)
    {
        // A null value is stored but reads as missing, so every getter returns the default for it.
        map.put(key, value);
    }

    public Object get(String key, Object defaultValue)
    {
        Object value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public String getS(String key)
    {
        return getS(key, "");
    }

    public String getS(String key, String defaultValue)
    {
        Object value = map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public double getD(String key, double defaultValue)
    {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Text is parsed after trimming, so " 2.5 " reads 2.5, while text such as "abc" gives the
        // default.
        return value != null && isNumeric(value.toString()) ? toDouble(value.toString()) : defaultValue;
    }

    public float getF(String key, float defaultValue)
    {
        return (float) getD(key, defaultValue);
    }

    public int getI(String key, int defaultValue)
    {
        // The double is truncated toward zero, so 2.9 reads 2 and −2.9 reads −2. NaN gives 0, and
        // values outside the int range saturate.
        return (int) getD(key, defaultValue);
    }

    public boolean getB(String key, boolean defaultValue)
    {
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // parseBoolean accepts only "true" in any case, so other stored text such as "1" or "yes"
        // reads false rather than the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    /**
     * A colour stored as a Color, as an ARGB number or as text such as "#ff0000".
     */
    public Color getC(String key, Color defaultValue)
    {
        Object value = map.get(key);
        if (value instanceof Color) {
            return (Color) value;
        }
        if (value instanceof Number) {
            // The number is read as ARGB with its alpha kept, so 0xFF0000 has alpha 0 and is fully
            // transparent; opaque red needs 0xFFFF0000.
            return new Color(((Number) value).intValue(), true);
        }
        try {
            // Color.decode reads decimal, hex with # or 0x, and octal with a leading 0, and always
            // gives an opaque colour.
            return value == null ? defaultValue : Color.decode(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Range from the values of minKey and maxKey, each with its default.
     */
    public Range getRange(String minKey, String maxKey, double min, double max)
    {
        return new Range(getD(minKey, min), getD(maxKey, max));
    }

    /**
     * The same settings: the same keys with equal values.
     */
    @Override
    public boolean equals(Object object)
    {
        // Values compare with their own equals, so a key holding the Double 1.0 differs from one
        // holding the text "1".
        return object instanceof Property && map.equals(((Property) object).map);
    }

    @Override
    public int hashCode()
    {
        return map.hashCode();
    }

    public Property duplicate()
    {
        return new Property(this);
    }

    /**
     * The keys set, in alphabetical order.
     */
    public String[] getKeys()
    {
        // Sorting uses String.compareTo on a copy of the key set, so capital letters sort before
        // lower case and the map is untouched.
        return new TreeSet<String>(map.keySet()).toArray(new String[0]);
    }

    public static boolean isNumeric(String text)
    {
        try {
            // parseDouble also accepts "NaN", "Infinity" and "1e3", which therefore count as
            // numeric, while null text is caught and counts as not numeric.
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The number in the text, or NaN.
     */
    public static double toDouble(String text)
    {
        return isNumeric(text) ? Double.parseDouble(text.trim()) : Double.NaN;
    }

    /**
     * The whole number in the text (a decimal is truncated), or 0.
     */
    public static int toInt(String text)
    {
        // Values past the int range saturate, so "1e12" gives Integer.MAX_VALUE.
        return isNumeric(text) ? (int) Double.parseDouble(text.trim()) : 0;
    }

    /**
     * Numbers of the values: a number as it is, a Boolean as 1 or 0, a text its number, else NaN.
     */
    public static double[] toDouble(Object[] values)
    {
        double[] d = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            // Each entry converts on its own, so ["2", true, null] gives 2, 1 and NaN.
            d[i] = (value instanceof Number) ? ((Number) value).doubleValue()
                : (value instanceof Boolean) ? ((Boolean) value ? 1 : 0)
                : (value != null) ? toDouble(value.toString()) : Double.NaN;
        }
        return d;
    }

    /**
     * Text of a value for a header formula; a missing value reads NaN.
     */
    public static String toString(Object value)
    {
        return (value != null) ? value.toString() : "NaN";
    }

    /**
     * Text between single or double quotes, as 'wt'.
     */
    public static boolean isChar(String text)
    {
        // A lone quote is too short, and the closing quote must match the opening one, so 'a"
        // fails.
        return text.length() > 1 && (text.charAt(0) == '\'' || text.charAt(0) == '"')
            && text.charAt(text.length() - 1) == text.charAt(0);
    }

    /**
     * A key: letters, digits and _, with at least one letter.
     */
    public static boolean isAlphaNumeric(String text)
    {
        // \w includes digits and the underscore, and the whole text must match, so "_x1" passes
        // while "12" and "__" fail.
        return text.matches("\\w*[a-zA-Z]\\w*");
    }

    /**
     * Text with an operator or parenthesis, or the words and, or, xor between spaces.
     */
    public static boolean isFormula(String text)
    {
        // Any minus sign counts, so "-3" or a hyphenated name is taken as a formula, and the word
        // test needs whitespace on both sides.
        return text.matches(".*[-+*/^%<>=!&|()].*") || text.matches(".*\\s(and|or|xor)\\s.*");
    }

    /**
     * Text with a comparison or a logical operator.
     */
    public static boolean isCriteria(String text)
    {
        // A single = matches, so "==", "<=" and "!=" all count, and ^^ is the only form accepted
        // for xor.
        return text.matches(".*(<|>|=|&&|\\|\\||\\^\\^).*");
    }

    /**
     * Text that is not a number, with an arithmetic operator or parenthesis.
     */
    public static boolean isEquation(String text)
    {
        // Numbers are excluded first, so "-3" or "1e-3" is not an equation even though each holds
        // a minus sign.
        return !isNumeric(text) && text.matches(".*[-+*/^%()].*");
    }
}
