/*
 * Builds a reload intent that carries a named in-app notification, with its data map under the
 * "data" extra.
 */
package com.prirero.android.appreload.intents;

import com.prirero.android.appreload.AppReloadIntent;

import java.util.HashMap;

public class InAppNotificationIntent extends AppReloadIntent {

	public InAppNotificationIntent(String inAppNotificationName, HashMap<String, Object> notificationData) {
		super(inAppNotificationName);

        putExtra("data", notificationData);
	}

    /**
     * With no data given, the "data" extra holds an empty map rather than being left unset.
     */
    public InAppNotificationIntent(String inAppNotificationName) {
        this(inAppNotificationName, new HashMap<String, Object>());
    }
}
