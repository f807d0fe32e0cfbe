/*
 * Process-wide entry point for showing a PDF. The single instance is built once, when getInstance
 * first loads the nested holder class, and it hands each request straight to the PdfHandler
 * singleton without keeping any state of its own.
 */
package com.prirero.android.pdf;

import android.support.v4.app.FragmentManager;

import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.pdf.handler.PdfHandler;

public class PdfManager {

	private PdfManager() {
	}

	public static PdfManager getInstance() {
		return PdfManagerSingleton.INSTANCE;
	}

	public void showPdfFragment(FragmentManager fragmentManager,
															DocumentNavDoc navDocument,
															boolean fullScreenRequired)
	{
		PdfHandler.getInstance().onPdfRequest(fragmentManager, navDocument, fullScreenRequired);
	}

	private static class PdfManagerSingleton {

		private final static PdfManager INSTANCE = new PdfManager();

		private PdfManagerSingleton(){ }

	}

}
