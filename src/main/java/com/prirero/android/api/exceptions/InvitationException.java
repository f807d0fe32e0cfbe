/*
 * Keeps its own message field instead of passing it to the superclass.
 */
package com.prirero.android.api.exceptions;

public class InvitationException extends Exception {
	private String message;

	public InvitationException(String message) {
		this.message = message;
	}

	/**
	 * Returns the stored field, since the superclass message is never set.
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
