/*
 * Contract for a view that provides non-null user input for sending; the default and static
 * notifyMessageSendError both log the failure message under the interface's simple name.
 */
package com.prirero.android.ui.views;

import android.support.annotation.NonNull;

import com.prirero.android.utils.PrireRoLog;

public interface MessagingView {
    String TAG = MessagingView.class.getSimpleName();

    @NonNull
    String getUserInputForSending();

    default void notifyMessageSendError(Throwable e) {
        PrireRoLog.e(TAG, "Failed to send the message: " + e.getMessage(), e);
    }

    public static void notifyMessageSendError(MessagingView view, Throwable e) {
        PrireRoLog.e(MessagingView.TAG, "Failed to send the message: " + e.getMessage(), e);
    }

    public static void triggerInterfaceInit() {
        String tag = MessagingView.TAG;
    }
}
