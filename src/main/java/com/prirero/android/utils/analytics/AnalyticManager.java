/*
 * Forwards analytic events from one shared instance to each registered analytic service, after
 * dropping events that are null, have an empty name, or arrive while the active person has
 * do-not-track set. Plain events are sent at once. Timed events are kept in a SparseArray keyed by
 * hashCode: the first add starts a TimeHelper label, and a second add with an equal hash sends the
 * elapsed whole seconds. One pending event at a time is held until the next timed event starts.
 * Events reach services only after startServices has filled the list; stopServices empties it
 * again.
 */
package com.prirero.android.utils.analytics;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.events.AnalyticEvent;
import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.events.PendingEvent;
import com.prirero.android.utils.analytics.events.TimedEvent;
import com.prirero.android.utils.analytics.properties.TimedProperty;
import com.prirero.android.utils.analytics.services.AnalyticService;
import com.prirero.android.utils.analytics.services.MixpanelAnalyticService;

import java.util.ArrayList;

/**
 * Singleton who manages AnalyticService
 * and Constraints relative to Analytic reporting
 */
public class AnalyticManager {

    private static final String TAG = AnalyticManager.class.getSimpleName();

    /**
     * Timed events between their first and second add, keyed by hashCode; an entry is removed when
     * its matching second add arrives.
     */
    private SparseArray<AnalyticEvent> analyticEvents = new SparseArray<AnalyticEvent>();
    /**
     * Services that track sends to; empty until startServices runs, and emptied by stopServices.
     */
    private ArrayList<AnalyticService> analyticServices = new ArrayList<AnalyticService>();
    private MixpanelAnalyticService mixpanelAnalyticService = new MixpanelAnalyticService();
    /**
     * At most one pending event: it is set only when none is held, and cleared when flushed or
     * purged.
     */
    private PendingEvent pendingEventToFetch; /** corresponds to event handled in onStart()-onStop() */
    /**
     * Result of the last startServices call with a non-null context; stopServices leaves it
     * unchanged.
     */
    private boolean allServicesStarted;

    private AnalyticManager() {
    }

    public static AnalyticManager getInstance() {
        return AnalyticManagerSingleton.INSTANCE;
    }


    /**
     * A null context registers nothing and returns false without updating allServicesStarted. Each
     * call appends the Mixpanel service, so a second call before stopServices puts it in the list
     * twice.
     */
    public boolean startServices(Context context) {
        boolean isAllServicesStarted = false;

        if (context != null) {
            isAllServicesStarted = true;
            populateServices();

            for (AnalyticService analyticService : analyticServices) {
                // The && short-circuits, so once one service fails, startService is not called on
                // the services after it.
                isAllServicesStarted = isAllServicesStarted && analyticService.startService(context);
            }
            allServicesStarted = isAllServicesStarted;
        }
        return isAllServicesStarted;
    }

    public boolean isAllServicesStarted() {
        return allServicesStarted;
    }

    private void populateServices() {
        analyticServices.add(mixpanelAnalyticService);
    }

    public boolean stopServices() {
        boolean isAllServicesStopped = true;

        for (AnalyticService analyticService : analyticServices) {
            // Services after the first failure are not stopped, but the list is cleared either
            // way.
            isAllServicesStopped = isAllServicesStopped && analyticService.stopService();
        }

        analyticServices.clear();

        return isAllServicesStopped;
    }

    /**
     * The overload is chosen by the static type, so a TimedEvent passed through an Event variable
     * lands here and is sent at once, without a duration.
     */
    public boolean add(Event analyticEvent) {
        boolean isAdded = false;

        if (isCompliant(analyticEvent) && !isDoNotTrack()) {
            addImmediately(analyticEvent);
            isAdded = true;
        }
        return isAdded;
    }

    public boolean add(TimedEvent analyticEvent) {
        boolean isAdded = false;

        if (isCompliant(analyticEvent) && !isDoNotTrack()) {
            addTimedEvent(analyticEvent);
            isAdded = true;
        }

        return isAdded;
    }

    /**
     * If a pending event is already held, the new one is dropped in addPendingEvent but this still
     * returns true.
     */
    public boolean add(PendingEvent analyticEvent) {
        boolean isAdded = false;

        if (isCompliant(analyticEvent) && !isDoNotTrack()) {
            addPendingEvent(analyticEvent);
            isAdded = true;
        }

        return isAdded;
    }

    /**
     * Event must have some data to be sent to Analytics Service(eg empty Event name is not compliant)
     */
    private boolean isCompliant(Event analyticEvent) {
        boolean isCompliant = false;

        if (analyticEvent == null) {
            PrireRoLog.w(TAG, "AnalyticEvent is NULL");
        } else if (analyticEvent.getEventName().isEmpty()) {
            PrireRoLog.w(TAG, "AnalyticEvent Name is empty");
        } else {
            isCompliant = true;
        }

        return isCompliant;
    }

    // Return whether or not the user has requested to not be tracked.
    private boolean isDoNotTrack() {
        // If there is no active event, or it has no activated person, tracking is allowed.
        PrireRoEvent prireRoEvent = PrireRoApplication.getInstance().getActiveEvent();

        return prireRoEvent != null && prireRoEvent.getActivatedPerson() != null
                && prireRoEvent.getActivatedPerson().isDoNotTrack();
    }

    /**
     * The first call for a given hash stores the event and starts its timer,
     * the next call with the same hash removes it and tracks it with the elapsed duration
     */
    private void addTimedEvent(TimedEvent timedEvent) {
        // NavEvent hashes by its fragment and UsageEvent by a constant, so only one usage timer
        // runs at a time; other TimedEvents hash by name, so two with the same name share one
        // slot.
        Integer hashCodeTimedEvent = timedEvent.hashCode();

        if (analyticEvents.indexOfKey(hashCodeTimedEvent) < 0) {
            // Starting a new timed event first closes the held pending event, so its duration runs
            // up to this moment.
            flushPendingEventEventually();
            analyticEvents.put(hashCodeTimedEvent, timedEvent);
            TimeHelper.saveTimeLabel(String.valueOf(hashCodeTimedEvent));
        } else {
            AnalyticEvent analyticEvent = analyticEvents.get(hashCodeTimedEvent);
            analyticEvents.delete(hashCodeTimedEvent);

            // The stored instance is sent, not the one passed in, so its properties are the ones
            // it had when the timer started.
            trackTimedEvent((TimedEvent) analyticEvent);
        }
    }

    /**
     * To store pending event (HomeEvent for instance)
     * Set Pending event to null is done in method flushPendingEventEventually
     */
    private void addPendingEvent(PendingEvent pendingEvent) {
        if (pendingEventToFetch == null) {
            PrireRoLog.v(TAG, "add Pending Event");
            pendingEventToFetch = pendingEvent;
            // Every PendingEvent returns the same constant hash, so all of them use one time
            // label.
            int hashCodePendingEvent = pendingEvent.hashCode();
            TimeHelper.saveTimeLabel(String.valueOf(hashCodePendingEvent));
        }
    }

    /**
     * Implement to Send event to AnalyticService without taking care of
     * constraints (TimedEvent for Instance)
     */
    private void addImmediately(Event analyticEvent) {
        track(analyticEvent);
    }

    /**
     * Flush Pending Event
     */
    private void flushPendingEventEventually() {
        if (pendingEventToFetch != null) {
            trackPendingEvent(pendingEventToFetch);

            pendingEventToFetch = null;
        }
    }

    private boolean trackPendingEvent(PendingEvent pendingEvent) {
        boolean isPendingEventSent = false;
        long durationInSec;
        int hashCodePendingEvent = pendingEvent.hashCode();

        long delta = TimeHelper.removeTimeLabel(String.valueOf(hashCodePendingEvent));
        // For example, a delta of 2500 gives 2 seconds; anything under 1000 gives 0, and the event
        // is then not sent.
        durationInSec = delta / 1000;

        // The cast requires the property to be a TimedProperty. HomeEvent replaces it with a
        // NavProperty, so that type reaches this cast.
        if (pendingEvent.getProperty() != null && durationInSec != 0) { //set duration for pendingEvent
            ((TimedProperty) pendingEvent.getProperty()).setDuration(durationInSec);

            track(pendingEvent);
            isPendingEventSent = true;
        }

        // flushPendingEventEventually ignores this result and clears the pending event even when
        // nothing was sent.
        return isPendingEventSent;
    }

    private void trackTimedEvent(TimedEvent timedEvent) {
        long durationInSec = 0;

        long delta = TimeHelper.removeTimeLabel(String.valueOf(timedEvent.hashCode()));

        durationInSec = delta / 1000;

        if (timedEvent.getProperty() != null && durationInSec != 0) {
            ((TimedProperty) timedEvent.getProperty()).setDuration(durationInSec);

            track(timedEvent);
        }
    }

    /**
     * Log Event into each Analytic Service
     */
    private void track(Event analyticEvent) {
        for (AnalyticService analyticService : analyticServices) {
            analyticService.track(analyticEvent);
        }
    }

    /**
     * Get all refs to analytics events and clear memory
     * PendingEvent is set to null
     */
    public void purgeAllAnalyticsEvents() {
        // Only the in-memory references are dropped; labels already saved with TimeHelper stay in
        // place.
        analyticEvents.clear();
        pendingEventToFetch = null;
    }

    @VisibleForTesting
    public void setAnalyticServices(ArrayList<AnalyticService> analyticServices) {
        // Replaces the list itself; a later startServices still appends the Mixpanel service to
        // this list.
        this.analyticServices = analyticServices;
    }

    @VisibleForTesting
    public void setMixpanelAnalyticService(MixpanelAnalyticService mixpanelAnalyticService) {
        this.mixpanelAnalyticService = mixpanelAnalyticService;
    }

    /**
     * INSTANCE is created when getInstance first loads this holder class, and the JVM runs that
     * class initialization once.
     */
    private static class AnalyticManagerSingleton {
        private static final AnalyticManager INSTANCE = new AnalyticManager();
    }
}
