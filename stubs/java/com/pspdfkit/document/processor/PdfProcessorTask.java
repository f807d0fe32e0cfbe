// Stand-in for the PDF SDK's processor task (not served): called members only.
package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

/** What to write: the pages of a document. */
public class PdfProcessorTask {

    @NonNull private final PdfDocument document;

    public PdfProcessorTask(@NonNull PdfDocument document) {
        this.document = document;
    }

    @NonNull
    public static PdfProcessorTask fromDocument(@NonNull PdfDocument document) {
        return new PdfProcessorTask(document);
    }

    @NonNull
    public PdfDocument getDocument() {
        return document;
    }
}
