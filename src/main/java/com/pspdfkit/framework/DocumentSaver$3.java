package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.document.DocumentSaveOptions;

import io.reactivex.functions.Function;

/**
 * Chooses the save target: an image document, when present, takes priority over the PDF document.
 */
public final class DocumentSaver$3 implements Function {
    final DocumentSaver saver;

    public DocumentSaver$3(DocumentSaver saver) {
        this.saver = saver;
    }

    @Override
    public final Object apply(@NonNull Object obj) throws Exception {
        DocumentSaveOptions documentSaveOptions = (DocumentSaveOptions) obj;
        if (this.saver.imageDocument != null) {
            // The image document is saved with its extra flag set to true.
            return this.saver.imageDocument.saveIfModifiedAsync(documentSaveOptions, true);
        }
        return this.saver.document.saveIfModifiedAsync(documentSaveOptions);
    }
}
