/*
 * Jackson-bound payload for in_app_notification pushes, naming a notification and carrying a
 * free-form map that is broadcast again inside the app.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;

public class InAppNotificationContent extends NotificationContent<InAppNotificationContent.InAppNotificationData> {

    public static class InAppNotificationData extends NotificationContent.NotificationData {

        String notificationName;
        /**
         * Bound from a data object nested inside the outer payload's data; LinkedHashMap keeps the
         * keys in the order Jackson reads them.
         */
        LinkedHashMap<String, Object> notificationData;

        public String getNotificationName() {
            return notificationName;
        }

        @JsonProperty("notification_name")
        public void setNotificationName(String notificationName) {
            this.notificationName = notificationName;
        }

        public LinkedHashMap<String, Object> getNotificationData() {
            return notificationData;
        }

        @JsonProperty("data")
        public void setNotificationData(LinkedHashMap<String, Object> notificationData) {
            this.notificationData = notificationData;
        }
    }
}
