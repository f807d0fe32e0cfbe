package com.prirero.android.helpers;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.Collection;

/**
 * Used to retrieve {@link PrireRoEvent} info
 */
public final class EventHelper {

    private EventHelper() { }

    /**
     * The callbacks are keyed by event equality, so a pending subscription and the active event
     * must compare equal for it to fire. The multimap is not synchronized.
     */
    private static Multimap<PrireRoEvent, OnEventActiveCallBack> onActiveEventCallbacks;

    static {
        onActiveEventCallbacks = ArrayListMultimap.create();
    }

    /**
     * Is event active
     *
     * @param eventId  {@link PrireRoEvent} eventId
     * @param personId {@link PrireRoEvent} personId
     * @return return true if event with corresponding eventId and personId is active using {@link PrireRoApplication} method
     */
    public static boolean isEventActive(final String eventId, final String personId) {
        final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
        final PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();
        // Null ids passed in simply fail to match; the stored event's own ids must be non-null.
        return prireRoEvent != null && prireRoEvent.getEventId().equals(eventId) && prireRoEvent.getPersonId().equals(personId);
    }

    /**
     * Allows subscribe for active event callback of specific event
     *
     * @param eventId       {@link PrireRoEvent} eventId
     * @param personId      {@link PrireRoEvent} personId
     * @param callBack      instance of {@link OnEventActiveCallBack} interface with implementation of callback
     */
    public static void onActiveEvent(final String eventId, final String personId, final OnEventActiveCallBack callBack) throws IllegalArgumentException {
        // This builds a key event that carries only the ids, which relies on PrireRoEvent equality
        // resting on them.
        PrireRoEvent prireRoEvent = new PrireRoEvent();
        prireRoEvent.setEventId(eventId);
        prireRoEvent.setPersonId(personId);
        onActiveEvent(prireRoEvent, callBack);
    }

    /**
     * Allows subscribe for active event callback of specific event
     *
     * @param prireRoEvent  {@link PrireRoEvent}
     * @param callBack  instance of {@link OnEventActiveCallBack} interface with implementation of callback
     * @throws IllegalArgumentException if the event is null
     */
    public static void onActiveEvent(PrireRoEvent prireRoEvent, final OnEventActiveCallBack callBack) throws IllegalArgumentException{

        if (prireRoEvent == null) {
            throw new IllegalArgumentException("Not null event is required");
        }

        PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
        PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();

        // The callback runs at once, on the caller's thread, only when this event is already
        // active and its data is initialised; otherwise it waits for informActiveEvent.
        if (prireRoEvent.equals(activeEvent) && activeEvent.isEventDataInitialized()) {
            callBack.onEventActive(activeEvent);
        } else {
            // The multimap keeps duplicates, so registering the same callback twice means it fires
            // twice.
            onActiveEventCallbacks.put(prireRoEvent, callBack);
        }
    }

    /**
     * Inform active events listeners that now is active event
     *
     * @param newActiveEvent    {@link PrireRoEvent} that is now active
     */
    public static void informActiveEvent(PrireRoEvent newActiveEvent) {
        // The flag is set before the callbacks run, so a callback that subscribes again for this
        // event is called straight away.
        newActiveEvent.setEventDataInitialized(true);
        // removeAll makes every callback fire once only; they run synchronously on the calling
        // thread.
        Collection<OnEventActiveCallBack> activeCallBacks = onActiveEventCallbacks.removeAll(newActiveEvent);
        for (OnEventActiveCallBack activeCallBack : activeCallBacks) {
            activeCallBack.onEventActive(newActiveEvent);
        }
    }

    /**
     * Callback used to obtain active event
     */
    public interface OnEventActiveCallBack {
        /**
         * Method fired when subscribed event is active
         *
         * @param prireRoEvent {@link PrireRoEvent} fired with active event properties
         */
        void onEventActive(final PrireRoEvent prireRoEvent);
    }
}
