/*
 * Receives cloud messaging callbacks and routes them. Message extras go to a NotificationStrategy
 * built from the bundle. Registration and unregistration store or clear the token on the
 * application object, then refresh the device status document. A SERVICE_NOT_AVAILABLE error sets
 * an alarm that sends a RETRY intent back to this same service. The retry delay grows through a
 * static multiplier shared by every instance in the process.
 */
package com.prirero.android.services.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gcm.GCMBaseIntentService;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.DeviceStatus;
import com.prirero.android.services.gcm.strategies.NotificationStrategy;
import com.prirero.android.utils.PrireRoLog;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

/**
 * Intent service to receive push notifications from cloud messaging
 */
public class CloudMessagingService extends GCMBaseIntentService {

    public static final String CLOUD_MESSAGING_SENDER = "YOUR_GCM_SENDER_ID";

    /**
     * Random value generated once per process and sent as the token extra of each retry intent.
     */
    protected final static String TOKEN = Long.toBinaryString(new SecureRandom().nextLong());

    protected static final String TAG = CloudMessagingService.class.getSimpleName();

    protected static final long RETRY_TIMEOUT = TimeUnit.SECONDS.toMillis(60);

    /**
     * Static, so consecutive errors keep raising the delay across service instances; the delay is
     * this value times RETRY_TIMEOUT.
     */
    protected static int mRetryMultiplier = 1;

    public CloudMessagingService() {
        super(CLOUD_MESSAGING_SENDER);
    }

    @Override
    protected void onMessage(Context ctx, Intent intent) {
        final Bundle notificationBundle = intent.getExtras();
        PrireRoLog.v(TAG, "Received a new message: " + notificationBundle);

        // A message without extras has nothing to dispatch, so it is dropped.
        if (notificationBundle != null) {
            NotificationStrategy strategy = NotificationStrategy.from(notificationBundle, ctx);
            strategy.handlePushNotification();
        }
    }

    @Override
    protected void onRegistered(Context ctx, String registrationId) {
        PrireRoLog.v(TAG, "New token registered");

        PrireRoApplication app = PrireRoApplication.getInstance();
        app.setGcmRegistrationToken(registrationId);

        DeviceStatus.updateDeviceStatusDocument();
    }

    @Override
    protected void onUnregistered(Context ctx, String registrationId) {
        PrireRoLog.v(TAG, "Unregistered from service");

        PrireRoApplication app = PrireRoApplication.getInstance();
        app.setGcmRegistrationToken(null);

        DeviceStatus.updateDeviceStatusDocument();
    }

    @Override
    protected void onError(Context ctx, String errorId) {
        if (errorId != null && errorId.equals("SERVICE_NOT_AVAILABLE")) {
            PrireRoLog.v(TAG, "Received service not available error, retrying");
            // The elapsed-realtime clock matches the ELAPSED_REALTIME alarm type below; on the
            // first error the multiplier is 1, so the retry fires 60 s from now, then 120 s after
            // the next error.
            long retryTime = SystemClock.elapsedRealtime() + mRetryMultiplier * RETRY_TIMEOUT;
            Intent retryIntent = new Intent("com.google.android.gcm.intent.RETRY");
            retryIntent.setClass(ctx, CloudMessagingService.class);
            retryIntent.putExtra("token", TOKEN);
            // Request code 0 and no flags give the same PendingIntent for equal intents, so
            // setting the alarm replaces a pending retry instead of adding another.
            PendingIntent retryPIntent = PendingIntent.getService(ctx, 0, retryIntent, 0);

            // Schedule the retry
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.ELAPSED_REALTIME, retryTime, retryPIntent);

            // upper limit for the retry multiplier
            mRetryMultiplier = mRetryMultiplier <= 300 ? mRetryMultiplier * 2 : 300;
        } else {
            PrireRoLog.e(TAG, "Received error message: " + errorId);
        }
    }
}
