/*
 * Holds a non-null token and user account. toString joins them with ';', for example token "t1"
 * and account "a" give "t1;a".
 */
package com.prirero.android.lock.app.data;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class MailMessage {

    /**
     * Kept as a char; because the left operand is a String, the concatenation in toString still
     * produces text.
     */
    private static final char SEPARATOR = ';';

    private String token;
    private String userAccount;

    /**
     * Default constructor.
     *
     * @param token - random generated token
     * @param userAccount - user account
     */
    public MailMessage(@NonNull final String token, @NonNull final String userAccount) {

        Preconditions.checkNotNull(token, "Token is NUll!");
        Preconditions.checkNotNull(userAccount, "UserAccount is NULL!");

        this.token = token;
        this.userAccount = userAccount;
    }

    public String getToken() {
        return token;
    }

    public String getUserAccount() {
        return userAccount;
    }

    @Override
    public String toString() {
        return token + SEPARATOR + userAccount;
    }

}
