package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.ImageDocument;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.Callable;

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

    /**
     * Error handler for a save: reports the failure only while a save is marked in progress.
     */
    public static final class SaveErrorHandler implements Consumer {
        final DocumentSaver saver;

        public SaveErrorHandler(DocumentSaver saver) {
            this.saver = saver;
        }

        @Override
        public final void accept(@NonNull Object error) throws Exception {
            Throwable throwable = (Throwable) error;
            // The flag check makes the failure callback fire at most once per started save, and never
            // after a cancel or success already cleared it.
            if (this.saver.saving) {
                this.saver.saving = false;
                PdfLog.errorWithException(5, "PSPDFKit.DocumentSave", throwable, "Document save has failed.", new Object[0]);
                this.saver.listener.onDocumentSaveFailed(this.saver.document, throwable);
            }
        }
    }

    /**
     * Result handler for a save: true means saved, false means nothing was written.
     */
    public static final class SaveResultHandler implements Consumer {
        final DocumentSaver saver;

        public SaveResultHandler(DocumentSaver saver) {
            this.saver = saver;
        }

        @Override
        public final void accept(@NonNull Object result) throws Exception {
            Boolean saved = (Boolean) result;
            // The flag is cleared before notifying, so exactly one of saved or cancelled is reported
            // per started save.
            if (this.saver.saving) {
                this.saver.saving = false;
                if (saved.booleanValue()) {
                    PdfLog.info(5, "PSPDFKit.DocumentSave", "Document has been saved.", new Object[0]);
                    this.saver.listener.onDocumentSaved(this.saver.document);
                    return;
                }
                this.saver.listener.onDocumentSaveCancelled(this.saver.document);
            }
        }
    }

    /**
     * Chooses the save target: an image document, when present, takes priority over the PDF document.
     */
    public static final class SaveTargetSelector implements Function {
        final DocumentSaver saver;

        public SaveTargetSelector(DocumentSaver saver) {
            this.saver = saver;
        }

        @Override
        public final Object apply(@NonNull Object options) throws Exception {
            DocumentSaveOptions documentSaveOptions = (DocumentSaveOptions) options;
            if (this.saver.imageDocument != null) {
                // The image document is saved with its extra flag set to true.
                return this.saver.imageDocument.saveIfModifiedAsync(documentSaveOptions, true);
            }
            return this.saver.document.saveIfModifiedAsync(documentSaveOptions);
        }
    }

    /**
     * Save gate: marks the save as started, then asks the listener whether to continue.
     */
    public static final class SaveGate implements Predicate {
        final DocumentSaver saver;

        public SaveGate(DocumentSaver saver) {
            this.saver = saver;
        }

        @Override
        public final boolean test(@NonNull Object options) throws Exception {
            DocumentSaveOptions documentSaveOptions = (DocumentSaveOptions) options;
            // The flag is set before the listener call, so a veto still leaves it true until a later
            // handler clears it.
            this.saver.saving = true;
            if (this.saver.listener.onDocumentSave(this.saver.document, documentSaveOptions)) {
                return true;
            }
            PdfLog.info(5, "PSPDFKit.DocumentSave", "Document save has been cancelled.", new Object[0]);
            return false;
        }
    }

    /**
     * Supplies the default save options, or null when the document cannot be saved.
     */
    public static final class SaveOptionsSupplier implements Callable {
        final DocumentSaver saver;

        public SaveOptionsSupplier(DocumentSaver saver) {
            this.saver = saver;
        }

        @Override
        public final Object call() throws Exception {
            if (this.saver.document.getInternal().canSave()) {
                return this.saver.document.getDefaultDocumentSaveOptions();
            }
            // A null return from a fromCallable-style source is treated as an error by RxJava 2, so
            // callers must handle that path.
            return null;
        }
    }

}
