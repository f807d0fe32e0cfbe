/*
 * Jackson-bound payload for display_notification pushes. Its data carries the message to show, the
 * script used to draw the notification and an optional script that may handle the message instead.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.AppScriptInfo;

public class DisplayMessageContent extends NotificationContent<DisplayMessageContent.MessageData> {

    public static class MessageData extends NotificationContent.NotificationData {

        /**
         * Filled from the JSON key notification_group_id, not from a key with the field's own
         * name.
         */
        private String notificationId;

        AppScriptInfo notificationJsInfo;
        MessageInfo message;
        /**
         * Optional; when absent, handleMessage returns false and the message is displayed, and
         * validation then requires both the message and notification_app_script.
         */
        AppScriptInfo handleMessageJsInfo;

        public AppScriptInfo getNotificationJsInfo() {
            return notificationJsInfo;
        }

        @JsonProperty("notification_app_script")
        void setNotificationJsInfo(AppScriptInfo notificationJsInfo) {
            this.notificationJsInfo = notificationJsInfo;
        }

        public String getNotificationId() {
            return notificationId;
        }

        @JsonProperty("notification_group_id")
        public void setNotificationId(String notificationId) {
            this.notificationId = notificationId;
        }

        public MessageInfo getMessage() {
            return message;
        }

        @JsonProperty("message")
        void setMessage(MessageInfo message) {
            this.message = message;
        }

        public AppScriptInfo getHandleMessageJsInfo() {
            return handleMessageJsInfo;
        }

        @JsonProperty("handle_message_app_script")
        void setHandleMessageJsInfo(AppScriptInfo handleMessageJsInfo) {
            this.handleMessageJsInfo = handleMessageJsInfo;
        }

        @Override public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("appScripts", notificationJsInfo)
                    .add("nonActiveEventMessage", message)
                    .toString();
        }
    }
}
