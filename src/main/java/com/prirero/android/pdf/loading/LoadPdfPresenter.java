/*
 * Runs one PDF load for a loading view: loadPdf starts the task, which calls back into the
 * LoadPdfCallback methods here. Each outcome reaches the shared PdfHandler only after the view has
 * removed itself. Cancel and error paths end with onPdfLoadingStopped, success with onPdfLoaded.
 */
package com.prirero.android.pdf.loading;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.pdf.handler.PdfHandler;
import com.prirero.android.pdf.task.LoadPdfDocumentTask;

import java.io.File;

public class LoadPdfPresenter implements LoadPdfContract.UserActionsListener,
        LoadPdfDocumentTask.LoadPdfCallback {

    /**
     * The task gets this presenter as its callback; tests may swap it through
     * setLoadPdfDocumentTask, which must happen before loadPdf.
     */
    private LoadPdfDocumentTask loadPdfDocumentTask = new LoadPdfDocumentTask(this);
    private LoadPdfContract.View loadingView;
    private DocumentNavDoc navDocument;
    /**
     * Shared instance by default; setPdfHandler replaces it in tests.
     */
    private PdfHandler pdfHandler = PdfHandler.getInstance();

    public LoadPdfPresenter(@NonNull LoadPdfContract.View loadingView,
                            @NonNull DocumentNavDoc navDocument) {
        this.loadingView = Preconditions.checkNotNull(loadingView, "LoadingView is NULL!");
        this.navDocument = Preconditions.checkNotNull(navDocument, "NavDocument is NULL!");
    }

    @Override
    public void loadPdf() {
        loadPdfDocumentTask.execute(navDocument);
    }

    @Override
    public void cancelPdfLoading() {
        // Interrupts the running load, then closes the view; the handler then takes the next request.
        loadPdfDocumentTask.cancel(true);
        loadingView.dismiss(new LoadPdfContract.ViewDismissedCallback() {
            @Override
            public void onDismissed() {
                pdfHandler.onPdfLoadingStopped();
            }
        });
    }

    @Override
    public void stopPdfLoading() {
        // The view is going away: its load ends with it, and the outcome that comes late is dropped.
        loadPdfDocumentTask.cancel(true);
    }

    @Override
    public void onPdfLoading() {
        loadingView.showProgressBar();
    }

    @Override
    public void onPdfLoadingCanceled() {

    }

    @Override
    public void onPdfLoaded(final File pdfFile) {
        // Notifying the handler inside the callback fixes the order: the fragment is removed
        // first, then the handler gets the file.
        loadingView.dismiss(new LoadPdfContract.ViewDismissedCallback() {
            @Override
            public void onDismissed() {
                pdfHandler.onPdfLoaded(pdfFile);
            }
        });
    }

    @Override
    public void onPdfLoadingError(Throwable throwable) {
        // After the message, an error takes the same route as a back press: the task is cancelled,
        // the view dismissed and the handler told that loading stopped.
        loadingView.showToastMessage(throwable.getMessage());
        cancelPdfLoading();
    }

    @VisibleForTesting
    public void setLoadPdfDocumentTask(LoadPdfDocumentTask loadPdfDocumentTask) {
        this.loadPdfDocumentTask = loadPdfDocumentTask;
    }

    @VisibleForTesting
    public void setPdfHandler(PdfHandler pdfHandler) {
        this.pdfHandler = pdfHandler;
    }
}
