/*
 * Plain event with the fixed name export_contact_evt and the default EventProperty.
 */
package com.prirero.android.utils.analytics.events;

public class ExportContactEvent extends Event {

    private static final String EXPORT_CONTACT_EVENT = "export_contact_evt";

    public ExportContactEvent() {
        super(EXPORT_CONTACT_EVENT);
    }

}
