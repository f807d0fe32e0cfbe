/*
 * Gives a ViewGroup the same DocumentListener callbacks as the frame layout variant: each has an
 * empty or constant body, so a subclass overrides only the events it needs. The class is abstract
 * because ViewGroup leaves onLayout abstract, so a concrete subclass must still position its
 * children. Constructors forward unchanged to ViewGroup and keep no state. The save hook returns
 * true and both click hooks return false.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

public abstract class DocumentViewGroup extends ViewGroup implements DocumentListener {
    public DocumentViewGroup(Context context) {
        super(context);
    }

    public DocumentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ViewGroup's four-argument constructor exists only from API 21 (Lollipop); the annotation
     * only quiets lint, so older devices must not reach it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
        // Returns true for any document and options.
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument document) {
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        // Returns false for every page, even with null event, position or annotation.
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, float scaleFactor) {
    }
}
