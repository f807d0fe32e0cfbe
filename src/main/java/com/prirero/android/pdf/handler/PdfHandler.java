/*
 * Shows a PDF in two steps on one shared instance. onPdfRequest accepts a request only while no
 * load is running; it stores the fragment manager, document and full-screen flag, then adds a
 * loading fragment over the screen. onPdfLoaded later clears the busy flag and adds either a
 * live-slides viewer or a plain viewer for the stored document, while onPdfLoadingStopped only
 * clears the flag. Because onPdfLoaded reads the stored document, it relies on an earlier accepted
 * onPdfRequest.
 */
package com.prirero.android.pdf.handler;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.pdf.liveslides.LiveSlidesFragment;
import com.prirero.android.pdf.loading.LoadPdfFragment;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;

public class PdfHandler implements PdfCallback {

	private boolean isPdfLoading;

	private boolean fullScreenRequired;

	private FragmentManager fragmentManager;

	private DocumentNavDoc navDocument;

	private PdfHandler() {
	}

	public static PdfHandler getInstance() {
		return PdfHandlerSingleton.INSTANCE;
	}

	@Override
	public void onPdfRequest(@NonNull FragmentManager fragmentManager,
													 @NonNull DocumentNavDoc navDocument,
													 boolean fullScreenRequired)
	{
		// A request that arrives while another load is pending is dropped with a warning, not
		// queued. Requests are accepted again once onPdfLoaded or onPdfLoadingStopped resets the
		// flag.
		if (!isPdfLoading) {
			isPdfLoading = true;
			this.fragmentManager = Preconditions.checkNotNull(fragmentManager, "FragmentManager is NULL!");
			this.navDocument = Preconditions.checkNotNull(navDocument, "LegacyNavDocument is NULL!");
			this.fullScreenRequired = fullScreenRequired;

			LoadPdfFragment loadPdfFragment = LoadPdfFragment.newInstanceWithNavDoc(navDocument);
			initFragmentTransaction(loadPdfFragment, "load_pdf");

		} else {
			PrireRoLog.w(PdfHandler.class.getSimpleName(), "Loading a pdf, please wait...");
		}
	}

	private void initFragmentTransaction(Fragment fragment, String fragmentTag) {
		FragmentTransaction trans = fragmentManager.beginTransaction();

		// The four animations are enter, exit, pop-enter and pop-exit, in that order. Using add
		// rather than replace keeps the current content underneath the loading fragment.
		trans.setCustomAnimations(R.anim.fade_in, R.anim.freeze,
			R.anim.freeze, R.anim.fade_out)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.add(R.id.fullscreen_container, fragment, fragmentTag);

		// commit schedules the transaction rather than running it at once.
		trans.commit();
	}

	@Override
	public void onPdfLoaded(File pdfFile) {
		isPdfLoading = false;
		Uri pdfFileUri = FileHelper.getUriFromFile(pdfFile);

		// The stored document chooses the viewer. Both variants use the tag pdf_fragment and the
		// stored full-screen flag.
		if (navDocument.isLiveSlidesEnabled()) {
			commitLiveSlidesFragment(pdfFileUri);
		} else {
			commitShowPdfFragment(pdfFileUri);
		}
	}

	/** The load failed or was cancelled: the next request is accepted. */
	public void onPdfLoadingStopped() {
		isPdfLoading = false;
	}

	private void commitLiveSlidesFragment(Uri pdfFileUri) {
		LiveSlidesFragment liveSlidesFragment = LiveSlidesFragment.newInstanceWithPdfFileUriAndNavDoc(pdfFileUri, navDocument);
		FragmentHelper.addTopFragment(liveSlidesFragment, "pdf_fragment", fullScreenRequired);
	}

	private void commitShowPdfFragment(Uri pdfFileUri) {
		ShowPdfFragment showPdfFragment = ShowPdfFragment.newInstanceWithPdfFileUriAndNavDoc(pdfFileUri, navDocument);
		FragmentHelper.addTopFragment(showPdfFragment, "pdf_fragment", fullScreenRequired);
	}

	private static class PdfHandlerSingleton {
		private final static PdfHandler INSTANCE = new PdfHandler();

		private PdfHandlerSingleton() {
		}
	}

}
