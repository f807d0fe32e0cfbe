/*
 * Contract for views that render a list of Chartable items, sharing fixed animation duration and
 * delay constants.
 */
package com.prirero.android.ui.views.voting;

import android.support.annotation.NonNull;

import com.prirero.android.models.voting.Chartable;

import java.util.List;

public interface Chart {
    int ANIMATION_DURATION = 400;
    int ANIMATION_DELAY = 40;

    void show(@NonNull List<? extends Chartable> chartables);
}
