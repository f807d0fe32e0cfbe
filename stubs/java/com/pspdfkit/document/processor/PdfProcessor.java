// Stand-in for the PDF SDK's document processor (not served): called members only.
// Writing a processed document is the engine's work: without it processing ends with an error.
package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import java.io.File;

import io.reactivex.Flowable;

public final class PdfProcessor {

    private PdfProcessor() {
    }

    @NonNull
    public static Flowable<ProcessorProgress> processDocumentAsync(@NonNull PdfProcessorTask task, @NonNull File outputFile) {
        // Always fails here, unlike the SDK, which writes the processed document.
        return Flowable.error(new PdfProcessorException("Processing documents needs the PDF engine, which is not available."));
    }

    public static class ProcessorProgress {

        public final int pagesProcessed;
        public final int totalPages;

        public ProcessorProgress(int pagesProcessed, int totalPages) {
            this.pagesProcessed = pagesProcessed;
            this.totalPages = totalPages;
        }
    }
}
