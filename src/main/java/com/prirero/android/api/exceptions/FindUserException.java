/*
 * Unchecked, so callers can throw it without declaring it; constructors mirror those of
 * RuntimeException.
 */
package com.prirero.android.api.exceptions;

public class FindUserException extends RuntimeException {
    public FindUserException() {
    }

    public FindUserException(String detailMessage) {
        super(detailMessage);
    }

    public FindUserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FindUserException(Throwable throwable) {
        super(throwable);
    }
}
