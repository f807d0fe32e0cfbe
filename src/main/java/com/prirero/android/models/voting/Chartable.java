package com.prirero.android.models.voting;

/**
 * Can be displayed on chart.
 */
public interface Chartable extends Comparable<Chartable> {

    String getColor();

    /**
     * Sorting relies on compareTo, which ranks items by this value.
     */
    int getAbsoluteValue();
}
