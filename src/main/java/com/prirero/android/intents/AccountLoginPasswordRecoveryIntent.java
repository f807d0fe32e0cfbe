/*
 * Wraps a password recovery deep link and reads its resetPasswordToken query parameter once, at
 * construction.
 */
package com.prirero.android.intents;

import android.content.Intent;

public class AccountLoginPasswordRecoveryIntent extends PrireRoIntent {

    public static final String PASSWORD_RECOVERY_INTENT = "password-reset";
    private static final String TOKEN_ARG = "resetPasswordToken";

    private String token = "";

    public AccountLoginPasswordRecoveryIntent(Intent intent) {
        super(intent);

        if (intentUrl != null) {
            // getQueryParameter returns null when the parameter is absent, which replaces the
            // empty default.
            token = intentUrl.getQueryParameter(TOKEN_ARG);
        }
    }

    public String getToken() {
        return token;
    }
}
