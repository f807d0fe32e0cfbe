package com.prirero.android.pdf.handler;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.prirero.android.models.navdoc.DocumentNavDoc;

import java.io.File;

/**
 * Two-step flow: a request starts loading, and onPdfLoaded reports the downloaded file so it can
 * be displayed.
 */
public interface PdfCallback {

	/**
	 * Notify when new PDF request is available.
	 * @param fragmentManager to allow us to add a new top fragment
	 * @param navDocument navDoc
	 */
	void onPdfRequest(@NonNull FragmentManager fragmentManager, @NonNull DocumentNavDoc navDocument, boolean fullScreenRequired);

	/**
	 * Notify PDF file is loaded and ready to be displayed.
	 */
	void onPdfLoaded(File pdfFile);

}
