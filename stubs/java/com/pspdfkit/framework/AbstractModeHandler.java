// Stand-in for the PDF SDK's AbstractModeHandler (not served): called members only.
// The base of tool handlers that create an annotation from a picked file (an image stamp): they
// draw nothing and take no touches; the listener opens the picker and the picked URI comes back
// through handleUri. The tag suffix keeps the fragment tags of separate handlers apart.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;

public abstract class AbstractModeHandler implements AnnotationToolModeHandler {

    /** Opens the picker that the handler's annotation is made from. */
    public interface PickerListener {
        void startImageGallery();
    }

    private static int handlerCount;

    @NonNull protected final AnnotationCreationModeController controller;
    @Nullable protected PickerListener listener;
    protected final int tagSuffix;

    protected AbstractModeHandler(@NonNull AnnotationCreationModeController controller) {
        this.controller = controller;
        synchronized (AbstractModeHandler.class) {
            tagSuffix = handlerCount++;
        }
    }

    protected abstract void handleUri(@NonNull Uri uri);

    protected abstract void openImageGallery();

    protected abstract String getFragmentTag();

    @Override
    public void attach(@NonNull PageModeView parent, EventBus eventBus) {
        controller.registerModeHandler(this);
        openImageGallery();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onMatrixChanged(@NonNull Matrix screenFromPdfMatrix) {
    }

    @Override
    public void drawOverlay(Canvas canvas) {
    }

    @Override
    public boolean onCancel() {
        return false;
    }

    @Override
    public boolean onDismiss() {
        controller.unregisterModeHandler(this);
        return false;
    }

    @Override
    public boolean onClose() {
        return onDismiss();
    }
}
