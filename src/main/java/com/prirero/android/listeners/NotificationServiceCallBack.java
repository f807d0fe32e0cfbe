/*
 * Base callback whose onServiceConnected does nothing, so subclasses override it to add behavior.
 */
package com.prirero.android.listeners;

public class NotificationServiceCallBack {

    public void onServiceConnected() {
    }
}
