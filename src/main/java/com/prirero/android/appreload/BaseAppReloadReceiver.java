/*
 * Base broadcast receiver that passes every received intent to the subclass's handleReloadIntent.
 * Its helpers read the extras that classify a reload: a changed document id and map, or in-app
 * notification data whose name is the intent's action.
 */
package com.prirero.android.appreload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class BaseAppReloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent reloadIntent) {
        handleReloadIntent(reloadIntent);
    }

    /**
     * A document change is indicated only by the presence of the id extra, not its value.
     */
    protected boolean isDocumentChanged(Intent reloadIntent) {
        return reloadIntent.getStringExtra("changed_doc_id") != null;
    }

    protected boolean isInAppNotificationFired(Intent reloadIntent) {
        return reloadIntent.getSerializableExtra("data") != null;
    }

    /**
     * Unchecked cast: a non-map Serializable under "data" throws ClassCastException here.
     */
    protected HashMap<String, Object> getInAppNotificationData(Intent reloadIntent) {
        return (HashMap<String,Object>) reloadIntent.getSerializableExtra("data");
    }

    protected String getInAppNotificationName(Intent reloadIntent) {
        return reloadIntent.getAction();
    }

    protected HashMap<String, Object> getChangedDocument(Intent reloadIntent) {
        return (HashMap<String, Object>) reloadIntent.getSerializableExtra("changed_doc");
    }

    /**
     * Runs on the receiver's thread for every broadcast that passed the registered filter.
     */
    public abstract void handleReloadIntent(Intent reloadIntent);

}
