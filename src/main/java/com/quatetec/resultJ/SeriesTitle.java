/*
 * Turns a series and its count into one text, which sets the title's order, equality and hash so
 * it can serve as a chart key.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Series key of a chart dataset: the series value and its item count, shown as "series (n)".
 * Two titles are equal when their texts are.
 */
public class SeriesTitle implements Comparable<SeriesTitle>, Serializable
// =============================================================================
{
    private final String title;

    public SeriesTitle(Object series, int count)
// -------------------------------------------------------------------------
    {
        // Built once: series "A" with 12 items gives "A (12)", and a null series gives "null
        // (12)". The same series with another count is a different title.
        title = series + " (" + count + ")";
    }

    public int compareTo(SeriesTitle other)
    {
        // This is plain string order, so "A (10)" sorts before "A (9)".
        return title.compareTo(other.title);
    }

    public boolean equals(Object other)
    {
        return other instanceof SeriesTitle && title.equals(((SeriesTitle) other).title);
    }

    public int hashCode()
    {
        return title.hashCode();
    }

    public String toString()
    {
        return title;
    }
}
