package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

/**
 * Error handler for a save: reports the failure only while a save is marked in progress.
 */
public final class DocumentSaver$1 implements Consumer {
    final DocumentSaver saver;

    public DocumentSaver$1(DocumentSaver saver) {
        this.saver = saver;
    }

    @Override
    public final void accept(@NonNull Object obj) throws Exception {
        Throwable throwable = (Throwable) obj;
        // The flag check makes the failure callback fire at most once per started save, and never
        // after a cancel or success already cleared it.
        if (this.saver.saving) {
            this.saver.saving = false;
            Logger2.errorWithException(5, "PSPDFKit.DocumentSave", throwable, "Document save has failed.", new Object[0]);
            this.saver.listener.onDocumentSaveFailed(this.saver.document, throwable);
        }
    }
}
