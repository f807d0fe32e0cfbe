/*
 * Timed navigation event named nav_evt whose identity is the NavFragment it was built from. equals
 * and hashCode use only that fragment's hashCode, so AnalyticManager pairs a start add and a stop
 * add from the same fragment instance even when their document data differs. Properties are read
 * from the fragment's NavDoc at construction: its id, the current connection mode and, when all
 * three analytic params are present, the document id, type and do-not-track flag.
 */
package com.prirero.android.utils.analytics.events;

import android.support.annotation.VisibleForTesting;

import com.google.common.base.Objects;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.analytics.properties.AnalyticEventProperty;
import com.prirero.android.utils.analytics.properties.NavProperty;

import timber.log.Timber;

/**
 * NavEvent is used to log a timed Nav Event, identified by the NavFragment instance
 * Event is always the same =====> Nav Event
 * Event Properties for NavEvent are constructed by getting NavDoc which log this event
 */
public class NavEvent extends TimedEvent {

    private static final String NAV_EVT_TYPE = "nav_evt";
    /**
     * Stored so the event keeps the same key as the fragment without holding the fragment itself.
     */
    private int navFragmentInstanceHashCode;
    private NavDoc navDocument;

    public NavEvent(NavFragment navFragment) {
        super(NAV_EVT_TYPE);
        navDocument = navFragment.getNavDoc();
        navFragmentInstanceHashCode = navFragment.hashCode();

        initProperty();
    }

    @VisibleForTesting
    public void initProperty() {
        // Replaces the TimedProperty set by the TimedEvent constructor, so trackTimedEvent later
        // casts a NavProperty.
        NavProperty navProperty = new NavProperty();
        if (navDocument != null) {
            navProperty.setId(navDocument.getId());
            initConnectionModeProperty(navProperty);
            // All three keys must be non-null. If any one is missing, none of the three is set and
            // only the id and connection mode remain.
            if (navDocument.getAnalyticParams() != null && navDocument.getAnalyticParams().get(
                    "document_id") != null && navDocument.getAnalyticParams().get("document_type") != null
                    && navDocument.getAnalyticParams().get("do_not_track") != null) {
                navProperty.setDocumentId((String) navDocument.getAnalyticParams().get("document_id"));
                navProperty.setDocumentType((String) navDocument.getAnalyticParams().get("document_type"));
                // The casts throw ClassCastException if the params hold other types, for example
                // do_not_track stored as a String.
                navProperty.setDoNotTrack((Boolean) navDocument.getAnalyticParams().get("do_not_track"));
            } else {
                Timber.w("AnalyticParams for NavEvent are NULL");
            }
        } else {
            Timber.w("navDocument is NULL");
        }
        // This runs even when navDocument is null, so the event always carries a NavProperty,
        // possibly an empty one.
        setProperty(navProperty);
    }

    @VisibleForTesting
    public void initConnectionModeProperty(NavProperty navProperty) {
        navProperty.setConnectionMode(NavProperty.ConnectionModeType.fromBoolean(
                NetworkHelper.isConnectedToNetwork()));
    }

    @Override
    public int hashCode() {
        return navFragmentInstanceHashCode;
    }

    @Override
    public void setProperty(AnalyticEventProperty eventProperty) {
        super.setProperty(eventProperty);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NavEvent)) return false;
        NavEvent that = (NavEvent) o;
        // Two events are equal exactly when their stored fragment hashes match, which keeps this
        // consistent with hashCode.
        return Objects.equal(navFragmentInstanceHashCode, that.navFragmentInstanceHashCode);
    }

    @VisibleForTesting
    public void setNavDocument(NavDoc navDocument) {
        this.navDocument = navDocument;
    }
}
