/*
 * Lets app scripts show and cancel system notifications through NotificationHelper, either from a
 * raw map turned into NotificationParams or from a map that Jackson binds to
 * ScriptNotificationInfo.
 */
package com.prirero.android.appscripts.core.context;

import android.app.Notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsLocalNotifications extends JsAwareObject {

    private static final long serialVersionUID = -6392418988346946773L;

    private NotificationHelper notificationHelper = NotificationHelper.getInstance();

    /**
     * Works on a copy, so the script's map is not changed. The map must hold a list under "urls",
     * and each entry is converted to a string. The integer notification id comes from
     * notification_group_id through toIntegerId.
     */
    public void presentNow(Map nativeNotificationInfo) {
        Map<String, Object> notificationInfo = new HashMap<>();
        notificationInfo.putAll(nativeNotificationInfo);

        List<String> urls = new ArrayList<>();
        for (Object url : (List) notificationInfo.get("urls")) {
            urls.add(CouchTyper.toString(url));
        }
        notificationInfo.put("urls", urls);
        String notificationGroupId = CouchTyper.toString(notificationInfo.get("notification_group_id"));
        Integer notificationId = notificationHelper.toIntegerId(notificationGroupId);
        NotificationParams notificationParams = new NotificationParams(notificationInfo);
        Notification notification = notificationHelper.createNotification(notificationParams);

        notificationHelper.displayNotification(notificationId, notification);
    }

    /**
     * Jackson target for displayNotification; the JSON names message, notification_group_id and
     * app_script map to these fields.
     */
    public static class ScriptNotificationInfo {
        @JsonProperty("message")
        public MessageInfo message;

        @JsonProperty("notification_group_id")
        public String id;

        @JsonProperty("app_script")
        public AppScriptInfo appScript;
    }

    /**
     * Binds the script's map to ScriptNotificationInfo, then lets the helper display it under the
     * string group id together with the app script info.
     */
    public void displayNotification(Map nativeNotificationInfo) {
        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
        ScriptNotificationInfo noticeInfo = objectMapper.convertValue(nativeNotificationInfo, ScriptNotificationInfo.class);

        notificationHelper.displayNotification(noticeInfo.id, noticeInfo.message, noticeInfo.appScript);
    }

    /**
     * Cancels through the helper, using the string id exactly as given.
     */
    public void dismissNotification(String id) {
        notificationHelper.cancelNotification(id);
    }
}
