/*
 * Reacts to connectivity broadcasts while an event is active, comparing the new network state and
 * IP address with the last known ones inside a background task. Changes go to an optional
 * ConnectivityChangeListener: the IP-change and connect or disconnect notices fire from
 * doInBackground. The combined notice fires from onSuccess, after an IP change has rebuilt the
 * HTTP client and re-run the directory service task. The last reported IP is static, so every
 * instance of the receiver shares it.
 */
package com.prirero.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.tasks.DirectoryServiceTask;
import com.prirero.android.utils.PrireRoLog;

public final class ConnectivityChangedReceiver extends BroadcastReceiver {

  /**
   * Adapter with empty defaults, so a listener overrides only the events it needs.
   */
  public static class ConnectivityChangeListener {
    public void onIpChanged(String newIp) {}

    public void onConnected() {}

    public void onDisconnected() {}

    public void onConnectedOrIpChanged() {}
  }

  static final String TAG = "ConnectivityChangedReceiver";

  /**
   * Shared across instances; the first connected check reports an IP change whenever the current
   * address differs from this starting value.
   */
  public static String lastReportedIpAddress = "";
  private ConnectivityChangeListener listener;

  protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();

  /**
   * Seeded from NetworkHelper at construction, so the first broadcast is compared against the
   * state the receiver started with.
   */
  public boolean isConnected = NetworkHelper.isOnline();

  public ConnectivityChangedReceiver(ConnectivityChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
      // Broadcasts that arrive with no active event are ignored, and the stored state is left
      // unchanged.
      if (mApp.getActiveEvent() != null) {
        updateConnectivity();
      }
    }
  }

  private void updateConnectivity() {
    new SimpleTask() {
      private boolean ipChanged = false;
      private boolean onConnectedCalled = false;

      @Override
      protected void doInBackground() {
        // Captures the previous state before overwriting it; for example, wasConnected true and
        // isConnected false fires onDisconnected.
        final boolean wasConnected = isConnected;
        isConnected = isConnected();

        // The IP is checked only while connected, so after a disconnect the last address is kept
        // and shows in the log line below.
        if (isConnected) {
          final String currentIp = NetworkHelper.getIpAddress();
          if (!lastReportedIpAddress.equals(currentIp)) {
            lastReportedIpAddress = currentIp;
            ipChanged = true;
            onIpChanged(currentIp);
          }
        }

        if (wasConnected != isConnected) {
          if (isConnected) {
            onConnectedCalled = true;
            onConnected();
          } else {
            onDisconnected();
          }
          // The global flag changes only on a real transition, not on every broadcast.
          NetworkHelper.setConnectedToNetwork(isConnected);
        }

        PrireRoLog
            .v(TAG, (isConnected ? "Obtained" : "Lost") + " connection to " + lastReportedIpAddress);
      }

      @Override
      protected void onSuccess() {
        if (ipChanged) {
          mApp.newHttpClient();
          //re-run the DirectoryService
          new DirectoryServiceTask().execute();
        }
        // Fires once per task even when the IP changed and the connection came back in the same
        // run.
        if (ipChanged || onConnectedCalled) {
          onConnectedOrIpChanged();
        }
      }
    }.execute();
  }

  private boolean isConnected() {
    ConnectivityManager cm = (ConnectivityManager) PrireRoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // A network that is still connecting counts as connected, so onConnected can fire before the
    // link is fully up.
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  private void onIpChanged(String newIp) {
    if (listener != null) {
      listener.onIpChanged(newIp);
    }
  }

  private void onConnected() {
    if (listener != null) {
      listener.onConnected();
    }
  }

  private void onDisconnected() {
    if (listener != null) {
      listener.onDisconnected();
    }
  }

  private void onConnectedOrIpChanged() {
    if (listener != null) {
      listener.onConnectedOrIpChanged();
    }
  }
}
