/*
 * Turns the function's "name" and "data" parameters into an `InAppNotificationIntent` and sends it
 * through the app-wide `LocalBroadcastManager`, so only receivers registered locally in this
 * process get it.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.intents.InAppNotificationIntent;

import java.util.LinkedHashMap;

class PostInAppNotificationFunction extends UIPrireRoFunction {
    private static final String TAG = PostInAppNotificationFunction.class.getSimpleName();

    @Override
    public void execute(Fragment root) {
        InAppNotificationParams inAppNotificationParams = getParameters(InAppNotificationParams.class);
        // Missing or unparseable parameters send nothing.
        if (inAppNotificationParams != null) {
            String inAppNotificationName = inAppNotificationParams.getName();
            LinkedHashMap<String, Object> data = inAppNotificationParams.getNotificationData();

            // Uses the application context rather than the passed fragment, so `root` may be
            // detached or null here.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());
            broadcastManager.sendBroadcast(new InAppNotificationIntent(inAppNotificationName, data));
        }
    }

    /**
     * Jackson-bound parameters; a `LinkedHashMap` keeps the key order of the JSON "data" object.
     */
    public static class InAppNotificationParams {
        @JsonProperty("name")
        String name;

        @JsonProperty("data")
        LinkedHashMap<String, Object> notificationData;

        public String getName() {
            return name;
        }

        public LinkedHashMap<String, Object> getNotificationData() {
            return notificationData;
        }
    }
}
