package com.quatetec.resultJ;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Settings stored by key. A value may be stored as text (from a file or a macro) or as an object;
 * the typed getters convert it, and give the default when the key is missing or does not convert.
 */
public class Property implements Serializable
// =============================================================================
{
    protected final HashMap<String, Object> map;

    public Property()
// -------------------------------------------------------------------------
    {
        map = new HashMap<String, Object>();
    }

    public void set(String key, Object value)
    {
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
        return value != null && isNumeric(value.toString()) ? toDouble(value.toString()) : defaultValue;
    }

    public float getF(String key, float defaultValue)
    {
        return (float) getD(key, defaultValue);
    }

    public int getI(String key, int defaultValue)
    {
        return (int) getD(key, defaultValue);
    }

    public boolean getB(String key, boolean defaultValue)
    {
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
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
            return new Color(((Number) value).intValue(), true);
        }
        try {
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

    public Property duplicate()
    {
        Property property = new Property();
        property.map.putAll(map);
        return property;
    }

    public static boolean isNumeric(String text)
    {
        try {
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
        return isNumeric(text) ? (int) Double.parseDouble(text.trim()) : 0;
    }
}
