// Stand-in for Couchbase Lite 1.x (not served): called members only; the store behind it is a
// CouchDB-compatible server reached over HTTP (see Manager).
package com.couchbase.lite;

/**
 * A failed store operation, with the HTTP-style status that caused it.
 */
public class CouchbaseLiteException extends Exception {

    private final int status;

    public CouchbaseLiteException(String message, int status) {
        super(message + " (status " + status + ")");
        this.status = status;
    }

    public CouchbaseLiteException(Throwable cause, int status) {
        super(cause);
        this.status = status;
    }

    /**
     * Bare int here; Couchbase Lite returns a Status.
     */
    public int getCBLStatus() {
        return status;
    }
}
