// Stand-in for the PDF SDK's print options (not served): called members only.
package com.pspdfkit.document.printing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessorTask;

public class PrintOptions {

    /** What becomes of annotations in the printout. */
    public enum AnnotationProcessingMode {
        FLATTEN, KEEP, DELETE
    }

    @Nullable private final String documentName;
    @NonNull private final AnnotationProcessingMode annotationProcessingMode;

    public PrintOptions(@Nullable String documentName, @NonNull AnnotationProcessingMode annotationProcessingMode) {
        this.documentName = documentName;
        this.annotationProcessingMode = annotationProcessingMode;
    }

    @Nullable
    public String getDocumentName() { return documentName; }

    @NonNull
    public AnnotationProcessingMode getAnnotationProcessingMode() { return annotationProcessingMode; }

    /** The processing to apply before printing; none when annotations are kept as they are. */
    @Nullable
    public PdfProcessorTask getProcessorTask(@NonNull PdfDocument document) {
        return annotationProcessingMode == AnnotationProcessingMode.KEEP ? null : PdfProcessorTask.fromDocument(document);
    }
}
