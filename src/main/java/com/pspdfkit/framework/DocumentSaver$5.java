package com.pspdfkit.framework;

import java.util.concurrent.Callable;

/**
 * Supplies the default save options, or null when the document cannot be saved.
 */
public final class DocumentSaver$5 implements Callable {
    final DocumentSaver saver;

    public DocumentSaver$5(DocumentSaver saver) {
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
