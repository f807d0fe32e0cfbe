/*
 * Handles the mode in which no annotation tool is active. It registers with the controller on
 * attach and unregisters on dismiss or close. It draws nothing, ignores matrix changes and returns
 * false from onTouchEvent for every event.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class NoneCreationMode implements AnnotationToolModeHandler {
    @NonNull
    private final AnnotationController controller;

    public NoneCreationMode(@NonNull AnnotationController controller) {
        this.controller = controller;
    }

    @Override
    public final void attach(@NonNull PageModeView parent, EventBus eventBus) {
        controller.attachHandler(this);
    }

    /**
     * Returning false for every event reports each touch as not handled by this mode.
     */
    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix pdfFromViewMatrix) {
        // Intentionally left empty.
    }

    @Override
    public final void drawOverlay(Canvas canvas) {
        // Intentionally left empty.
    }

    @Override
    public final boolean onCancel() {
        return false;
    }

    /**
     * Dismiss and close both detach from the controller, pairing with attachHandler in attach;
     * onCancel does not, so the handler stays registered after a cancel.
     */
    @Override
    public final boolean onDismiss() {
        controller.detachHandler(this);
        return false;
    }

    @Override
    public final boolean onClose() {
        controller.detachHandler(this);
        return false;
    }

    @NonNull
    @Override
    public final AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.NONE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.NONE;
    }
}
