package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.utils.PageRect;

/**
 * Handles presentation for an individual annotation.
 */
public class AnnotationPresenter {
    /**
     * Annotation which is presented via this instance of {@link AnnotationPresenter}.
     */
    @NonNull
    protected final Annotation annotation;

    /**
     * Page coordinates used during drawing of this annotation.
     */
    @NonNull
    protected final PageRect pageRect;

    /**
     * Paint instance, always null here.
     */
    @Nullable
    private final Paint paint;

    /**
     * Creates new {@link AnnotationPresenter} instance for an {@link Annotation}.
     *
     * @param annotation Annotation itself wrapped by this {@link AnnotationPresenter} instance.
     */
    public AnnotationPresenter(@NonNull Annotation annotation) {
        this.annotation = annotation;
        // The page rect is built once from the bounding box at construction, so later changes to
        // the annotation's box are not reflected here.
        this.pageRect = new PageRect(annotation.getBoundingBox());
        this.paint = null;
    }

    /**
     * Returns page space bounding box of the annotation.
     */
    public final PageRect getPageRect() {
        return pageRect;
    }

    /**
     * The base presenter ignores touch down, up and cancel; subclasses override these to react
     * to them.
     */
    public boolean onTouchCancel() {
        return false;
    }

    public boolean onTouchUp() {
        return false;
    }

    public boolean onTouchDown() {
        return false;
    }

    /**
     * Returns false to mark the event as not consumed.
     */
    public boolean handleEvent(@NonNull EventBus eventBus) {
        return false;
    }

    /**
     * Draws nothing in the base class.
     */
    public void draw(Context context, Canvas canvas) {

    }
    /**
     * Returns annotation associated with this {@link AnnotationPresenter} instance.
     */
    @NonNull
    public final Annotation getAnnotation() {
        return annotation;
    }

    /**
     * Applies given {@link Matrix} instance on the presented annotation.
     *
     * @param matrix Matrix that should be applied on the presented annotation.
     */
    public final void applyMatrix(Matrix matrix) {
        // Updates only the screen-space rect from the matrix; the page-space bounding box stays as
        // it was.
        pageRect.updateScreenRect(matrix);
    }

}
