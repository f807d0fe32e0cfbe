/*
 * Plain event with the fixed name read_notification_evt and the default EventProperty.
 */
package com.prirero.android.utils.analytics.events;

public class ReadNotificationEvent extends Event {

    private static final String READ_NOTIFICATION_EVENT = "read_notification_evt";

    public ReadNotificationEvent() {
        super(READ_NOTIFICATION_EVENT);
    }
}
