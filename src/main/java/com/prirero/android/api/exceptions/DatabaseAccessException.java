/*
 * Checked exception for failures reaching a database; its four constructors pass straight through
 * to the matching Exception constructors.
 */
package com.prirero.android.api.exceptions;

public class DatabaseAccessException extends Exception {
    public DatabaseAccessException() {
    }

    public DatabaseAccessException(String detailMessage) {
        super(detailMessage);
    }

    public DatabaseAccessException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DatabaseAccessException(Throwable throwable) {
        super(throwable);
    }
}
