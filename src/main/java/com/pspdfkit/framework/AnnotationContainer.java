package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

/**
 * This interface is implemented by views that can render an annotation.
 */
public interface AnnotationContainer<T extends Annotation> {

    /**
     * Returns the Android view that displays this container's annotation.
     */
    View getView();

    /**
     * Get the current annotation shown in this view.
     */
    T getAnnotation();

    /**
     * Returns the approximate current memory usage of this annotation container in bytes.
     *
     * Please note that this is just a rough estimate.
     *
     * @return The current memory usage in bytes.
     */
    @IntRange(from = 0)
    int getApproximateMemoryUsage();

    /**
     * Set a new annotation to be shown in this view.
     */
    void setAnnotation(@NonNull T annotation);

    /**
     * Applies the given transformation and additional scale to this view.
     */
    void transform(@NonNull Matrix transform, float additionalScale);

    /**
     * Shows the current state of the annotation again, after it was changed elsewhere.
     */
    void refresh();

    /**
     * Lays the view out again for the annotation's current bounding box.
     */
    void updateLayout();

    /**
     * Sets the listener that is notified about changes of this view's annotation.
     */
    void setListener(@NonNull OnChangeListener<T> listener);

    /**
     * Requests that the view tries to acquire the given selected state.
     */
    boolean setSelected(boolean selected);

    /**
     * Called when the view becomes visible.
     */
    void onShow();

    /**
     * Called when the view becomes invisible.
     */
    void onHide();

    /**
     * @return True when the view is currently visible.
     */
    boolean isVisible();

    /**
     * @return True when this view implementation supports editing its annotation.
     */
    boolean isEditable();

    /**
     * Releases the view; it cannot be used afterwards.
     */
    void release();

    /**
     * @return True if the view modifies the annotation on screen.
     */
    boolean isModified();

    /**
     * Callbacks receive the container itself, so one listener can tell several containers apart;
     * its type parameter matches the annotation type of the container it is registered on.
     */
    interface OnChangeListener<T extends Annotation> {
        /**
         * Called after the annotation shown by the given container has changed.
         */
        void onAnnotationViewChanged(@NonNull AnnotationContainer<T> annotationContainer);
    }
}
