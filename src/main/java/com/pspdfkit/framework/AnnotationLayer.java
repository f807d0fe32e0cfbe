/*
 * Holds the annotation views of one page and keeps them aligned with the rendered page: after each
 * layout, updateMatrices pushes the wrapping PageRectLayout's pdf-to-view matrix and zoom into the
 * container children. Views come from the manager's pool through addAnnotation and leave either at
 * once or by being queued in pendingAnnotations. The manager's refresh later detaches everything
 * queued and reveals the views parked in hiddenAnnotations, so deferred changes land together with
 * the page render. Views that leave go back through manager.recycleContainer.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AnnotationLayer is the view group owning all the annotation views. It is added to PageLayout and
 * its contents are matched to the dimensions of the rendered page by updating the transformation
 * matrices of its children containers for the current zoom factor.
 */
@SuppressLint("ViewConstructor")
public final class AnnotationLayer extends PageRectLayout implements EditableContent {

    /**
     * Source of all page geometry (matrix, PDF rect, zoom); it is also asked to lay out again
     * whenever a view is added.
     */
    @NonNull
    private final PageRectLayout pageRectLayout;
    @NonNull
    private final PageAnnotationManager manager;
    @NonNull
    private final Matrix matrix = new Matrix();
    /**
     * Annotations whose views are due to be detached when the manager's next refresh completes;
     * addAnnotations takes entries out again, so re-adding before then keeps the view.
     */
    @NonNull
    final List<Annotation> pendingAnnotations = new ArrayList<>();
    /**
     * Annotations whose views were added invisible; the manager's refresh makes them visible and
     * empties the list once it completes.
     */
    @NonNull
    final List<Annotation> hiddenAnnotations = new ArrayList<>();

    AnnotationLayer(@NonNull PageRectLayout pageRectLayout, @NonNull PageAnnotationManager manager) {
        super(pageRectLayout.getContext());
        this.pageRectLayout = pageRectLayout;
        this.manager = manager;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * getAnnotations returns a fresh list, so removing the kept ones from it is harmless; what
     * remains is queued for deferred detachment. Example: shown {A,B}, new {B,C}: A goes into
     * pendingAnnotations, B is refreshed in place if still showable, C gets a new view.
     */
    public final void replaceAnnotations(@NonNull List<Annotation> annotations, boolean immediate) {
        List<Annotation> removeAnnotations = getAnnotations();
        removeAnnotations.removeAll(annotations);
        detachAnnotations(removeAnnotations, false);
        addAnnotations(annotations, immediate);
    }

    /**
     * Clearing them from pendingAnnotations first cancels any deferred detach, so addAnnotation no
     * longer sees them as pending and may create a missing view.
     */
    public final void addAnnotations(@NonNull List<? extends Annotation> annotations, boolean immediate) {
        if (!annotations.isEmpty()) {
            pendingAnnotations.removeAll(annotations);
            for (Annotation annotation : annotations) addAnnotation(annotation, immediate);
        }
    }

    /**
     * With immediate false nothing is removed yet; the views stay until a manager refresh detaches
     * pendingAnnotations.
     */
    public final void detachAnnotations(@NonNull List<? extends Annotation> annotations, boolean immediate) {
        if (immediate) {
            for (Annotation annotation : annotations) {
                final AnnotationContainer container = findContainer(annotation);
                if (container != null) removeContainer(container);
            }
        } else {
            pendingAnnotations.addAll(annotations);
        }
    }

    /**
     * Keeps or creates a view only for an attached annotation that is showable or already pending;
     * anything else is detached with the same immediacy.
     */
    public final void addAnnotation(@NonNull Annotation annotation, boolean immediate) {
        final boolean canShow = manager.canShowInLayer(annotation);
        final boolean isPending = pendingAnnotations.contains(annotation);
        if (annotation.isAttached() && (canShow || isPending)) {
            // Looks in the manager's layer first, then among containers handed out through
            // obtainContainer.
            AnnotationContainer container = manager.layer.findContainer(annotation);
            if (container == null) {
                // Fall back to the containers already handed out by the manager.
                for (AnnotationContainer managedContainer : manager.containers) {
                    if (annotation.equals(managedContainer.getAnnotation())) {
                        container = managedContainer;
                        break;
                    }
                }
            }
            // A container living under another parent, such as one taken out via obtainContainer,
            // is left untouched.
            if (container == null || container.getView().getParent() == this) {
                if (container == null) {
                    // A pending annotation without a view gets no new one, as it is queued for
                    // detachment.
                    if (!isPending) {
                        final AnnotationContainer addContainer;
                        if (manager.viewPool.canObtain(annotation)) {
                            addContainer = manager.viewPool.obtain(annotation);
                        } else {
                            // Only layer annotations go on the waiting list; once there,
                            // belongsToLayer reports false for them, so a layer-type annotation
                            // sets hideNewAnnotations and recomputes type visibility, while a
                            // source-listed one is queued for detachment and handed to the page
                            // render by syncPageStateAnnotation, refreshing only if that changed
                            // its state.
                            if (manager.belongsToLayer(annotation)) {
                                if (!manager.layerAnnotations.contains(annotation)) manager.layerAnnotations.add(annotation);
                                if (manager.layerTypes.contains(annotation.getType())) {
                                    manager.hideNewAnnotations = true;
                                    manager.updateLayerTypes();
                                } else {
                                    manager.layer.detachAnnotations(Collections.singletonList(annotation), false);
                                    if (manager.syncPageStateAnnotation(annotation)) manager.refresh(true, false, true, null);
                                }
                            }
                            addContainer = null;
                        }
                        if (addContainer != null) {
                            addView(addContainer.getView());
                            pageRectLayout.requestLayout();
                            // A deferred add stays invisible and is listed in hiddenAnnotations
                            // until the manager's refresh completes.
                            if (!immediate) {
                                addContainer.getView().setVisibility(View.INVISIBLE);
                                hiddenAnnotations.add(annotation);
                            }
                        }
                    }
                } else {
                    container.refresh();
                    container.updateLayout();
                }
            }
        } else {
            detachAnnotations(Collections.singletonList(annotation), immediate);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-applying the transforms on every layout keeps container positions in step with page
        // size and zoom.
        updateMatrices();
    }

    public final void updateMatrices() {
        Matrix pdfToViewMatrix = getPdfToViewMatrix(matrix);
        for (int i = 0, size = getChildCount(); i < size; i++) {
            final View child = getChildAt(i);
            if (child instanceof AnnotationContainer) {
                ((AnnotationContainer) child).transform(pdfToViewMatrix, getZoomScale());
            }
        }
    }

    @Nullable
    public final AnnotationContainer findContainer(@NonNull Annotation annotation) {
        for (int i = 0, size = getChildCount(); i < size; i++) {
            final View child = getChildAt(i);
            if (child instanceof AnnotationGroupView) {
                if (((AnnotationGroupView) child).getAnnotations().contains(annotation)) {
                    return (AnnotationContainer) child;
                }
            } else if (child instanceof AnnotationContainer) {
                final AnnotationContainer container = (AnnotationContainer) child;
                if (annotation.equals(container.getAnnotation())) return container;
            }
        }
        return null;
    }

    @NonNull
    public final List<Annotation> getAnnotations() {
        final List<Annotation> annotations = new ArrayList<>(getChildCount());
        for (int i = 0, size = getChildCount(); i < size; i++) {
            final View child = getChildAt(i);
            if (child instanceof AnnotationGroupView) {
                annotations.addAll(((AnnotationGroupView) child).getAnnotations());
            } else if (child instanceof AnnotationContainer) {
                annotations.add(((AnnotationContainer) child).getAnnotation());
            }
        }
        return annotations;
    }

    @Override
    @NonNull
    public final Matrix getPdfToViewMatrix(@Nullable Matrix forMatrix) {
        return pageRectLayout.getPdfToViewMatrix(forMatrix);
    }

    @Override
    public final RectF getPdfRect() {
        return pageRectLayout.getPdfRect();
    }

    @Override
    public final float getZoomScale() {
        return pageRectLayout.getZoomScale();
    }

    @Override
    public final void recycle() {
        while (getChildCount() > 0) {
            final View child = getChildAt(0);
            if (child instanceof AnnotationContainer) removeContainer((AnnotationContainer) child);
        }
        pendingAnnotations.clear();
        hiddenAnnotations.clear();
    }

    /**
     * The view leaves this layer before the manager gets the container, because recycleContainer
     * may at once add a waiting annotation back into the layer.
     */
    private void removeContainer(@NonNull AnnotationContainer container) {
        removeView(container.getView());
        manager.recycleContainer(container);
    }
}
