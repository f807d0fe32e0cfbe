/*
 * Wraps an activation deep link whose entire query string is the code, upper-cased; with no query
 * the code stays empty.
 */
package com.prirero.android.intents;

import android.content.Intent;

public class ActivationIntent extends PrireRoIntent {

    public static final String ACTIVATION_INTENT = "act";

    private String activationCode = "";

    public ActivationIntent(Intent intent) {
        super(intent);

        if (intentUrl.getQuery() != null) {
            activationCode = intentUrl.getQuery().toUpperCase();
        }
    }

    public String getActivationCode() {
        return activationCode;
    }
}
