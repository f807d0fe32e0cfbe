/*
 * Base class of the push-notification handlers and the factory that picks one for a received
 * bundle. from() reads "json_content": when present it is parsed into a NotificationContent whose
 * type selects the display, app script, removal or in-app strategy. Any other type falls back to
 * the logging-only undefined strategy, and a bundle with no such field goes to the legacy
 * strategy. Callers get a strategy from from() and then call handlePushNotification on it.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.services.gcm.NotificationType;
import com.prirero.android.services.gcm.content.DisplayMessageContent;
import com.prirero.android.services.gcm.content.EventRemovalContent;
import com.prirero.android.services.gcm.content.InAppNotificationContent;
import com.prirero.android.services.gcm.content.LiveAppScriptContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.services.gcm.content.UndefinedNotificationContent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public abstract class NotificationStrategy {

    /**
     * Every subclass logs under this base class name rather than its own.
     */
    protected static final String TAG = NotificationStrategy.class.getSimpleName();
    /**
     * Application instance fetched once when this class loads and shared by all strategies.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected final Context ctx;

    protected NotificationStrategy(Context ctx) {
        this.ctx = ctx;
    }

    public abstract void handlePushNotification();

    public static NotificationStrategy from(Bundle notificationBundle, Context ctx) {
        String contentString = notificationBundle.getString("json_content");
        NotificationStrategy notificationStrategy;

        if (contentString != null) { //PN with json content in the body
            NotificationContent notificationContent = readAsNotificationContent(contentString);
            NotificationType notificationType = notificationContent.getNotificationType();
            switch (notificationType) {
                case DISPLAY_NOTIFICATION:
                    // cast only changes the static type; content of a different class than its
                    // type implies fails with ClassCastException at this assignment.
                    DisplayMessageContent messageContent = cast(notificationContent);
                    notificationStrategy = new DisplayMessageStrategy(messageContent, ctx);
                    break;
                case LIVE_APP_SCRIPT:
                    LiveAppScriptContent jsContent = cast(notificationContent);
                    notificationStrategy = new LiveAppScriptStrategy(jsContent, ctx);
                    break;
                case EVEN_REMOVAL:
                    EventRemovalContent removalContent = cast(notificationContent);
                    notificationStrategy = new EventRemovalStrategy(removalContent, ctx);
                    break;
                case IN_APP_NOTIFICATION:
                    InAppNotificationContent inAppNotificationContent = cast(notificationContent);
                    notificationStrategy = new InAppNotificationStrategy(inAppNotificationContent, ctx);
                    break;
                default:
                    // Unhandled types keep the whole bundle, not the parsed content, for the error
                    // log.
                    notificationStrategy = new UndefinedNotificationStrategy(notificationBundle, ctx);
                    break;
            }
        } else { // Legacy PN
            notificationStrategy = new LegacyNotificationStrategy(notificationBundle, ctx);
        }

        return notificationStrategy;

    }

    /**
     * Jackson reports malformed JSON as an IOException, so a parse error is logged and replaced by
     * an UndefinedNotificationContent instead of propagating.
     */
    protected static NotificationContent readAsNotificationContent(@NonNull String contentString) {
        NotificationContent content;

        Verify.verifyNotNull(contentString, "Json content string is required");

        try {
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            content = mapper.readValue(contentString, NotificationContent.class);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to read json data.", e);
            content = new UndefinedNotificationContent();
        }

        return content;
    }

    /**
     * Unchecked cast whose target type comes from the caller's assignment, so each case branch
     * needs no explicit cast; the real type check happens at that assignment.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends NotificationContent> T cast(NotificationContent notificationContent) {
        return (T) notificationContent;
    }
}
