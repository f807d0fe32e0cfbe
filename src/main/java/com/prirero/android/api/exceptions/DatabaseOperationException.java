/*
 * IOException subtype for failed database operations, so it can travel through
 * IOException-declaring paths.
 */
package com.prirero.android.api.exceptions;

import com.couchbase.lite.CouchbaseLiteException;

import java.io.IOException;

public class DatabaseOperationException extends IOException {

	public DatabaseOperationException() {
		super();
	}

	public DatabaseOperationException(String s) {
		super(s);
	}

	/**
	 * Chosen over the Throwable overload when the cause is statically a CouchbaseLiteException;
	 * appends its status, giving "msg : status". A null cause throws NullPointerException here.
	 */
	public DatabaseOperationException(String detailMessage, CouchbaseLiteException cause) {
		super(detailMessage + " : " + cause.getCBLStatus(), cause);
	}

	public DatabaseOperationException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public DatabaseOperationException(Throwable cause) {
		super(cause);
	}

}
