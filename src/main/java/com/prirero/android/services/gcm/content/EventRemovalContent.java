/*
 * Jackson-bound payload for event_removal pushes, whose data holds only the message shown after
 * the event is removed.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class EventRemovalContent extends NotificationContent<EventRemovalContent.EventRemovalData> {

    public static class EventRemovalData extends NotificationContent.NotificationData {

        /**
         * Read from the JSON key message; may be null, in which case removal goes ahead without
         * any user feedback.
         */
        MessageInfo postRemovalMessage;

        public MessageInfo getPostRemovalMessage() {
            return postRemovalMessage;
        }

        @JsonProperty("message")
        void setPostRemovalMessage(MessageInfo postRemovalMessage) {
            this.postRemovalMessage = postRemovalMessage;
        }

        @Override public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("postRemovalMessage", postRemovalMessage)
                    .toString();
        }
    }
}
