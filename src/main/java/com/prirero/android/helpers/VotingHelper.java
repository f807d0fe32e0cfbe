/*
 * Formats vote shares as locale-dependent percentages and finds the largest absolute value among
 * chart items.
 */
package com.prirero.android.helpers;

import com.prirero.android.models.voting.Chartable;

import java.text.NumberFormat;
import java.util.List;

public class VotingHelper {

    public static String getPercent(int votesSelected, int votesTotal) {
        double ratio = (double) votesSelected / votesTotal;
        NumberFormat percentageFormat = NumberFormat.getPercentInstance();
        // Shows one or two fraction digits; 1 of 3 votes gives 0.3333, shown as 33.33% in an
        // English locale.
        percentageFormat.setMinimumFractionDigits(1);
        percentageFormat.setMaximumFractionDigits(2);
        // Also catches NaN from 0 / 0
        if (!(ratio > 0)) {
            ratio = 0;
        }
        return percentageFormat.format(ratio);
    }

    public static int findMaxAbsoluteValue(List<? extends Chartable> items) {
        // An empty list returns Integer.MIN_VALUE, which callers must handle before scaling a
        // chart.
        int max = Integer.MIN_VALUE;
        for (Chartable generalChartItem : items) {
            if (generalChartItem.getAbsoluteValue() > max) {
                max = generalChartItem.getAbsoluteValue();
            }
        }
        return max;
    }
}
