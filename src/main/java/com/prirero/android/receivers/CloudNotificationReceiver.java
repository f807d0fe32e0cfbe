/*
 * GCM broadcast receiver that hands messages to CloudMessagingService. Before Oreo every intent
 * goes straight to the GCM base handling. On Oreo only registration intents are passed on, and
 * only once AppHelper reports a visible activity; all other intents are dropped.
 */
package com.prirero.android.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.services.gcm.CloudMessagingService;

public class CloudNotificationReceiver extends GCMBroadcastReceiver {

  /**
   * Action shared by GCM registration and unregistration results.
   */
  static final String REGISTER_UNREGISTER_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!DeviceHelper.isOreo()) {
      super.onReceive(context, intent);
    } else {
      // On Oreo, only registration intents are handled, and only once an activity is visible
      final String action = intent.getAction();
      if (action != null && action.equals(REGISTER_UNREGISTER_INTENT)) {
        AppHelper.INSTANCE.onActivityVisible(fm -> CloudNotificationReceiver.super.onReceive(context, intent));
      }
    }
  }

  @Override protected String getGCMIntentServiceClassName(Context context) {
    return CloudMessagingService.class.getName();
  }
}
