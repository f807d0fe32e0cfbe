/*
 * Wraps an event-lock reset deep link and reads its token query parameter at construction.
 */
package com.prirero.android.intents;

import android.content.Intent;

public class ResetEventLockIntent extends PrireRoIntent {

    public static final String RESET_EVENT_LOCK_INTENT = "resetLock";
    private static final String TOKEN_ARG = "token";

    private String token = "";

    public ResetEventLockIntent(Intent intent) {
        super(intent);

        if (intentUrl != null) {
            // Only runs when the base parsed a URI; without a token parameter the field becomes
            // null rather than empty.
            token = intentUrl.getQueryParameter(TOKEN_ARG);
        }
    }

    public String getToken() {
        return token;
    }
}
