/*
 * Every provider callback, whether creation, update or removal, reaches the wrapped listener as
 * onAnnotationUpdated, so that listener cannot tell the three events apart. Equality and hashing
 * follow the wrapped listener. Because of that, an adapter in a collection can be found or removed
 * using a new adapter around the same listener, or using the bare listener itself.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * This class adapts {@link com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener} into {@link AnnotationManager.OnAnnotationUpdatedListener}.
 */
@Deprecated
public final class AnnotationUpdateAdapter implements AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * The one listener every event is forwarded to. It also decides hashCode and equals.
     */
    @NonNull private final AnnotationManager.OnAnnotationUpdatedListener wrappedListener;

    public AnnotationUpdateAdapter(@NonNull final AnnotationManager.OnAnnotationUpdatedListener listener) {
        this.wrappedListener = listener;
    }

    @Override public void onAnnotationCreated(@NonNull final Annotation annotation) {
        wrappedListener.onAnnotationUpdated(annotation);
    }

    @Override public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        wrappedListener.onAnnotationUpdated(annotation);
    }

    @Override public void onAnnotationRemoved(@NonNull final Annotation annotation) {
        wrappedListener.onAnnotationUpdated(annotation);
    }

    /**
     * Stays consistent with equals, which also compares through the wrapped listener.
     */
    @Override public int hashCode() {
        return wrappedListener.hashCode();
    }

    /**
     * Two adapters are equal when their wrapped listeners are equal. An adapter also equals the
     * bare listener it wraps, so new AnnotationUpdateAdapter(l).equals(l) holds whenever
     * l.equals(l) does.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o.getClass() == this.getClass()) {
            AnnotationUpdateAdapter that = (AnnotationUpdateAdapter) o;
            return wrappedListener.equals(that.wrappedListener);
        } else if (o instanceof AnnotationManager.OnAnnotationUpdatedListener) {
            AnnotationManager.OnAnnotationUpdatedListener thatListener = (AnnotationManager.OnAnnotationUpdatedListener) o;
            return wrappedListener.equals(thatListener);
        } else {
            return false;
        }
    }
}
