package com.prirero.android.ui.views;

import com.prirero.android.utils.PrireRoLog;

public abstract class MessagingView$$CC {
    /**
     * Static form of the interface default method, taking the view as an explicit argument.
     */
    public static void notifyMessageSendError(MessagingView view, Throwable e) {
        PrireRoLog.e(MessagingView.TAG, "Failed to send the message: " + e.getMessage(), e);
    }

    /**
     * Reads the TAG constant so the interface is initialised.
     */
    public static void $$triggerInterfaceInit() {
        String tag = MessagingView.TAG;
    }
}
