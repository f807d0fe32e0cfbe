package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

/**
 * Result handler for a save: true means saved, false means nothing was written.
 */
public final class DocumentSaver$2 implements Consumer {
    final DocumentSaver saver;

    public DocumentSaver$2(DocumentSaver saver) {
        this.saver = saver;
    }

    @Override
    public final void accept(@NonNull Object obj) throws Exception {
        Boolean bool = (Boolean) obj;
        // The flag is cleared before notifying, so exactly one of saved or cancelled is reported
        // per started save.
        if (this.saver.saving) {
            this.saver.saving = false;
            if (bool.booleanValue()) {
                Logger2.info(5, "PSPDFKit.DocumentSave", "Document has been saved.", new Object[0]);
                this.saver.listener.onDocumentSaved(this.saver.document);
                return;
            }
            this.saver.listener.onDocumentSaveCancelled(this.saver.document);
        }
    }
}
