/*
 * Maps the notification_type strings of push payloads to enum constants, with UNDEFINED catching
 * anything not recognised.
 */
package com.prirero.android.services.gcm;

import com.google.common.base.Objects;

public enum NotificationType {

    EVEN_REMOVAL(Constants.event_removal),
    LIVE_APP_SCRIPT(Constants.live_app_script),
    DISPLAY_NOTIFICATION(Constants.display_notification),
    IN_APP_NOTIFICATION(Constants.in_app_notification),
    UNDEFINED(null);

    private final String typeString;

    NotificationType(final String typeString) {
        this.typeString = typeString;
    }


    /**
     * Linear scan with null-safe equality: an unknown string matches nothing and falls through to
     * UNDEFINED, while null matches UNDEFINED's own null value directly.
     */
    public static NotificationType fromString(String typeString) {
        for (NotificationType typeEnumVal : NotificationType.values()) {
            if (Objects.equal(typeEnumVal.typeString, typeString)) {
                return typeEnumVal;
            }
        }

        return UNDEFINED;
    }


    /**
     * Compile-time constants, so the annotations in NotificationContent can reuse them as subtype
     * names.
     */
    public static class Constants {

        public static final String event_removal = "event_removal";
        public static final String live_app_script = "live_app_script";
        public static final String display_notification = "display_notification";
        public static final String in_app_notification = "in_app_notification";

    }
}
