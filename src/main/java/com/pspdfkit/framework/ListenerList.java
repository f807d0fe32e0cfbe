/*
 * Holds listeners in a CopyOnWriteArrayList without duplicates, and can report membership changes
 * through an optional ChangeCallback. Mutations lock the list itself, so each check-then-change
 * step and its callback run as one unit. Iteration uses the list's snapshot iterator, so listeners
 * added or removed during a dispatch loop do not affect that loop.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.utilities.KeepAllowObfuscation;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List of objects that can be cleared.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(
    value = "JLM_JSR166_UTILCONCURRENT_MONITORENTER",
    justification = "We know that we're synchonizing on a concurrent collection, still has to be done to keep other datastructures consistent."
)
public final class ListenerList<T> implements Iterable<T> {

    public interface ChangeCallback<T> {
        void onChanged();
    }

    @NonNull
    public final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

    @Nullable
    private final ChangeCallback<T> callback;

    public ListenerList() {
        this(null);
    }

    public ListenerList(@Nullable final ChangeCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Inserts at index 0 so this listener comes first in iteration. A listener that is already
     * present keeps its position.
     */
    public final void addListenerFirst(@NonNull final T listener) {
        AnnotationListUtils.checkNotNull(listener, "Listener may not be null.");
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(0, listener);
            }
        }
    }

    public final void addListener(@NonNull final T listener) {
        AnnotationListUtils.checkNotNull(listener, "Listener may not be null.");
        synchronized (listeners) {
            // addIfAbsent returns false for an existing entry, so the callback fires only when the
            // list really changes.
            if (listeners.addIfAbsent(listener)) {
                notifyListenerChanged();
            }
        }
    }

    public final void removeListener(@NonNull final T listener) {
        AnnotationListUtils.checkNotNull(listener, "Listener may not be null.");
        synchronized (listeners) {
            if (listeners.remove(listener)) {
                notifyListenerChanged();
            }
        }
    }

    public final void clearListeners() {
        synchronized (listeners) {
            // Clearing an empty list does not fire the callback.
            if (!listeners.isEmpty()) {
                listeners.clear();
                notifyListenerChanged();
            }
        }
    }

    @KeepAllowObfuscation
    public final boolean isEmpty() {
        return listeners.isEmpty();
    }

    @Override
    @NonNull
    public final Iterator<T> iterator() {
        synchronized (listeners) {
            // The iterator reflects the contents at the time of this call.
            return listeners.iterator();
        }
    }

    private void notifyListenerChanged() {
        if (callback != null) {
            // Runs on the calling thread while the list's lock is still held.
            callback.onChanged();
        }
    }
}
