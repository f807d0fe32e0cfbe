/*
 * Subtype, so a catch of InvitationException also catches expired tokens.
 */
package com.prirero.android.api.exceptions;

public class InvitationTokenExpired extends InvitationException {
	public InvitationTokenExpired(String message) {
		super(message);
	}
}
