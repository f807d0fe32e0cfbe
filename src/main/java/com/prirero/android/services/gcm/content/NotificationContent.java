/*
 * Base of every push payload. Jackson reads notification_type, picks the subclass registered under
 * that name, and binds the nested data object to that subclass's own data type through the generic
 * parameter D. Event and person ids come from TargetEventInfo. A missing or unregistered type
 * falls back to UndefinedNotificationContent.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.TargetEventInfo;
import com.prirero.android.services.gcm.NotificationType;

/**
 * Getters, is-getters and fields are not auto-detected, so they do not take part in binding unless
 * annotated.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, fieldVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        defaultImpl = UndefinedNotificationContent.class,
        property = NotificationContent.NOTIFICATION_TYPE_PROPERTY_NAME,
        visible = true)
@JsonSubTypes({
        // Names come from NotificationType.Constants, so the string that selects a subclass is the
        // same one fromString maps to the enum.
        @JsonSubTypes.Type(value = EventRemovalContent.class, name = NotificationType.Constants.event_removal),
        @JsonSubTypes.Type(value = LiveAppScriptContent.class, name = NotificationType.Constants.live_app_script),
        @JsonSubTypes.Type(value = DisplayMessageContent.class, name = NotificationType.Constants.display_notification),
        @JsonSubTypes.Type(value = InAppNotificationContent.class, name = NotificationType.Constants.in_app_notification)
})
public class NotificationContent<D extends NotificationContent.NotificationData> extends TargetEventInfo {

    public static final String NOTIFICATION_TYPE_PROPERTY_NAME = "notification_type";

    NotificationType notificationType;
    D data;

    @JsonIgnore
    public NotificationType getNotificationType() {
        return notificationType;
    }

    // Called because the type info is marked visible; an unregistered string still arrives here
    // and becomes UNDEFINED through fromString.
    @JsonProperty(NOTIFICATION_TYPE_PROPERTY_NAME)
    void setNotificationTypePersistent(String notificationType) {
        this.notificationType = NotificationType.fromString(notificationType);
    }

    public D getData() {
        return data;
    }

    @JsonProperty("data")
    void setData(D data) {
        this.data = data;
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("notificationType", notificationType)
                .add("eventId", getEventId())
                .add("personId", getPersonId())
                .add("data", data)
                .toString();
    }


    // Empty base for the typed data classes; it is the bound of D.
    public static class NotificationData {

        @Override public String toString() {
            return MoreObjects.toStringHelper(this).toString();
        }
    }
}
