package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.ImageDocument;
import com.pspdfkit.document.PdfDocument;

/**
 * Handles logic necessary to save changes to a document.
 */
public final class DocumentSaver {

    /**
     * Listener for the different stages of a document save.
     */
    public interface DocumentSaveListener {

        /**
         * This method is called just before the document is saved.
         *
         * @param document document being saved.
         * @param saveOptions options passed to {@link PdfDocument#saveIfModifiedAsync(DocumentSaveOptions)}.
         * @return false to cancel the save.
         */
        boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions);

        /**
         * This method is called when document save has been cancelled.
         *
         * @param document document being saved.
         */
        void onDocumentSaveCancelled(@NonNull PdfDocument document);


        /**
         * This method is called when document save has failed.
         *
         * @param document document being saved.
         * @param throwable The throwable that occurred.
         */
        void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable throwable);

        /**
         * This method is called after the document has been saved.
         *
         * @param document document that has been saved.
         */
        void onDocumentSaved(@NonNull PdfDocument document);
    }

    /**
     * Set when a save starts and cleared by the completion and failure handlers; volatile because
     * those handlers may run on another thread.
     */
    @VisibleForTesting
    protected volatile boolean saving;

    /**
     * Document passed to every listener callback.
     */
    @NonNull
    public final PdfDocument document;

    /**
     * Receives all save stage callbacks and may veto a save before it starts.
     */
    @NonNull
    @VisibleForTesting
    protected final DocumentSaveListener listener;

    /**
     * When non-null, saves go through this image document instead of the PDF document.
     */
    @Nullable
    public final ImageDocument imageDocument;

    /**
     * Instantiates a new DocumentSaver.
     *
     * @param document The document associated with this helper class.
     * @param imageDocument The image document backing the PDF document. Can be null.
     * @param listener The listener that will handle the different side effects of the save.
     *                 {@link DocumentSaveListener#onDocumentSave(PdfDocument, DocumentSaveOptions)} can
     *                 abort the document saving.
     */
    public DocumentSaver(@NonNull PdfDocument document, @Nullable ImageDocument imageDocument, @NonNull DocumentSaveListener listener) {
        this.document = document;
        this.imageDocument = imageDocument;
        this.listener = listener;
    }

    /**
     * @return true if the document is being saved.
     */
    public final synchronized boolean isSaving() {
        // Reads the volatile flag under this object's lock; the handlers write it without that
        // lock.
        return saving;
    }

}
