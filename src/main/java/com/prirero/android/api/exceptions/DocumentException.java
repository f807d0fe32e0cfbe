/*
 * Checked exception for document problems; each constructor passes its arguments unchanged to the
 * matching Exception constructor.
 */
package com.prirero.android.api.exceptions;

public class DocumentException extends Exception {

    public DocumentException() {
    }

    public DocumentException(String detailMessage) {
        super(detailMessage);
    }

    public DocumentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DocumentException(Throwable throwable) {
        super(throwable);
    }
}
