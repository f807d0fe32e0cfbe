// Stand-in for the PDF viewer SDK's analytics client registry (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.analytics.AnalyticsClient;

import java.util.concurrent.ConcurrentHashMap;

/** The analytics clients that receive the viewer's events. */
public final class AnnotationSync {
    @NonNull public final ConcurrentHashMap<AnalyticsClient, Boolean> analyticsClients = new ConcurrentHashMap<>();

    public AnnotationSync() {
    }

    public void addAnalyticsClient(@NonNull AnalyticsClient client) {
        analyticsClients.put(client, Boolean.TRUE);
    }

    public void removeAnalyticsClient(@NonNull AnalyticsClient client) {
        analyticsClients.remove(client);
    }
}
