/*
 * Contract through which an item hands out its value grids as one array.
 */
package com.quatetec.resultJ;

/**
 * Item that carries value maps, one per scale axis.
 */
public interface Map2DContainer
// =============================================================================
{
    Map2D[] getMap2D();
}
