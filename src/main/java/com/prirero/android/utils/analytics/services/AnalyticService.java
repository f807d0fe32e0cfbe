/*
 * Contract for an analytics backend: start it with a context, track events, toggle or query
 * whether it is enabled, and stop it.
 */
package com.prirero.android.utils.analytics.services;

import android.content.Context;

import com.prirero.android.utils.analytics.events.Event;

public interface AnalyticService {
    boolean startService(Context context);

    boolean stopService();

    boolean track(Event analyticEvent);

    void enableService();

    void disableService();

    boolean isEnabled();
}
