/*
 * Jackson-bound payload for live_app_script pushes, holding one app script description and a
 * message, read from the keys app_script and message.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.AppScriptInfo;

public class LiveAppScriptContent extends NotificationContent<LiveAppScriptContent.LiveAppScriptsData> {

    public static class LiveAppScriptsData extends NotificationContent.NotificationData {

        AppScriptInfo appScriptInfo;
        /**
         * Bound from the JSON key message; the field name is only what the getter exposes, not the
         * wire name.
         */
        MessageInfo nonActiveEventMessage;

        public AppScriptInfo getAppScriptInfo() {
            return appScriptInfo;
        }

        /**
         * Overrides the default property name, so the wire key must be app_script.
         */
        @JsonProperty("app_script")
        public void setAppScriptInfo(AppScriptInfo appScriptInfo) {
            this.appScriptInfo = appScriptInfo;
        }

        public MessageInfo getNonActiveEventMessage() {
            return nonActiveEventMessage;
        }

        @JsonProperty("message")
        void setNonActiveEventMessage(MessageInfo nonActiveEventMessage) {
            this.nonActiveEventMessage = nonActiveEventMessage;
        }

        @Override public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("appScripts", appScriptInfo)
                    .add("nonActiveEventMessage", nonActiveEventMessage)
                    .toString();
        }
    }
}
