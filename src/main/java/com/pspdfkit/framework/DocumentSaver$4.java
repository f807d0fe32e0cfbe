package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.document.DocumentSaveOptions;

import io.reactivex.functions.Predicate;

/**
 * Save gate: marks the save as started, then asks the listener whether to continue.
 */
public final class DocumentSaver$4 implements Predicate {
    final DocumentSaver saver;

    public DocumentSaver$4(DocumentSaver saver) {
        this.saver = saver;
    }

    @Override
    public final boolean test(@NonNull Object obj) throws Exception {
        DocumentSaveOptions documentSaveOptions = (DocumentSaveOptions) obj;
        // The flag is set before the listener call, so a veto still leaves it true until a later
        // handler clears it.
        this.saver.saving = true;
        if (this.saver.listener.onDocumentSave(this.saver.document, documentSaveOptions)) {
            return true;
        }
        Logger2.info(5, "PSPDFKit.DocumentSave", "Document save has been cancelled.", new Object[0]);
        return false;
    }
}
