// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

/** Told about loading, saving, clicks, zoom and page changes of the fragment's document. */
public interface DocumentListener {
    void onDocumentLoaded(@NonNull PdfDocument document);

    void onDocumentLoadFailed(@NonNull Throwable exception);

    boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions);

    void onDocumentSaved(@NonNull PdfDocument document);

    void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception);

    void onDocumentSaveCancelled(PdfDocument document);

    boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event,
                        @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation);

    boolean onDocumentClick();

    void onPageChanged(@NonNull PdfDocument document, int pageIndex);

    void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scale);

    void onPageUpdated(@NonNull PdfDocument document, int pageIndex);
}
