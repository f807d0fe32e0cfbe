// Stand-in for the PDF SDK's annotation view contract (not served): called members only.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationView<T extends Annotation> {

    T getAnnotation();

    void setAnnotation(@NonNull T annotation);

    @NonNull
    View asView();

    void refresh();

    void syncLayout();

    boolean isEditing();

    boolean applyPendingMatrix();

    void resetTransform();

    void setChangeListener(@NonNull ChangeListener<T> listener);

    void setTransform(@NonNull Matrix matrix, float scale);

    boolean passThrough(boolean visible);

    boolean isResizable();

    int getApproximateMemoryUsage();

    void recycle();

    /** The view's rotation in degrees (views have it from android.view.View). */
    float getRotation();

    void setRotation(float rotation);

    /**
     * Whether the annotation's bounding box is computed again when the view has rendered. A view that
     * draws its annotation as it lays out never does.
     */
    default boolean getRefreshBoundingBoxAfterRendering() {
        return false;
    }

    default void setRefreshBoundingBoxAfterRendering(boolean refresh) {
    }

    /** A view that draws its annotation as it lays out has no rendering pending: it holds no callback. */
    @Nullable
    default RenderCallback getOnRenderedListener() {
        return null;
    }

    /** Such a view has finished rendering already, so a callback set on it is told so at once. */
    default void setOnRenderedListener(@Nullable RenderCallback callback) {
        if (callback != null) {
            callback.onRenderFinished();
        }
    }

    interface RenderCallback {
        void onRenderFinished();
    }

    interface ChangeListener<T extends Annotation> {
        void onChange(@NonNull AnnotationView<T> annotationView);
    }
}
