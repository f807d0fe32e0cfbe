/*
 * Plain event with the fixed name export_calendar_evt and the default EventProperty.
 */
package com.prirero.android.utils.analytics.events;

public class ExportCalendarEvent extends Event {

    private static final String EXPORT_CALENDAR_EVENT = "export_calendar_evt";

    public ExportCalendarEvent() {
        super(EXPORT_CALENDAR_EVENT);
    }
}
