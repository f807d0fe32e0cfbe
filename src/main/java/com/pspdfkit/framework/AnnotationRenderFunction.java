/*
 * Clears a caller-supplied bitmap to transparent and has the native renderer draw one annotation
 * into it, for use as an RxJava mapping function. The annotation, a size-reference bitmap and the
 * render configuration are fixed at construction.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationRenderer;

import io.reactivex.functions.Function;

/**
 * Renders an annotation to a bitmap.
 */
public final class AnnotationRenderFunction implements Function<Bitmap, Bitmap> {

    @NonNull final NativeAnnotation annotation;
    @NonNull final Bitmap bitmap;
    @NonNull final AnnotationRenderConfiguration configuration;

    public AnnotationRenderFunction(@NonNull NativeAnnotation annotation,
                                    @NonNull Bitmap bitmap,
                                    @NonNull AnnotationRenderConfiguration configuration) {
        this.annotation = annotation;
        this.bitmap = bitmap;
        this.configuration = configuration;
    }

    @Override
    public final Bitmap apply(@NonNull Bitmap inputBitmap) throws Exception {
        inputBitmap.setHasAlpha(true);
        inputBitmap.eraseColor(Color.TRANSPARENT);

        // Draws from origin 0,0 using the width and height of the bitmap passed to the
        // constructor, not those of inputBitmap. The configuration is converted to its native form
        // again on every call.
        NativeAnnotationRenderer.drawAnnotation(annotation, inputBitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                NativeRenderConfigFactory.createNativeRenderingConfig(configuration));
        return inputBitmap;
    }
}
