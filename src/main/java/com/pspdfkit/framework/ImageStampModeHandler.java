/*
 * Image stamp creation mode built on the shared mode handler, reporting the image tool and type,
 * asking its listener to open the image gallery, and naming its fragment tag.
 */
package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class ImageStampModeHandler extends AbstractModeHandler {
    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.IMAGE;
    }

    @Override
    @NonNull
    public final AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.IMAGE_ANNOTATIONS;
    }

    @Override
    protected final void handleUri(@NonNull Uri uri) {
    }

    @Override
    protected final void openImageGallery() {
        // When no listener is set, the gallery request is dropped without effect.
        if (this.listener != null) {
            this.listener.startImageGallery();
        }
    }

    public ImageStampModeHandler(@NonNull AnnotationCreationModeController controller) {
        super(controller);
    }

    @Override
    protected final String getFragmentTag() {
        // tagSuffix is appended so that instances with different suffix values get distinct
        // fragment tags.
        return "com.pspdfkit.ui.GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG." + this.tagSuffix;
    }
}
