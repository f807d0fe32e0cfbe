package com.pspdfkit.framework;

/** Exception reported when rendering of a page was cancelled. */
public final class RenderCancelledException extends Exception {

	public RenderCancelledException(RenderRequest request) {
		// The message names only the page index, whatever the request type.
		super("Rendering of page " + request.pageIndex + " was cancelled.");
	}
}
