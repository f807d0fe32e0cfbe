/*
 * Keeps a small LIFO pool of recyclable objects: a caller takes one from obtain and hands it back
 * to release, which recycles it before storing it.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.LinkedList;

public final class ObjectPool<T extends EditableContent> {

    public final LinkedList<T> pool = new LinkedList<T>();

    @NonNull
    public final T obtain(@NonNull Factory<T> factory) {
        if (!pool.isEmpty()) {
            return pool.pop();
        } else {
            return factory.create();
        }
    }

    public final void release(@NonNull T object) {
        object.recycle();
        // Trims the pool to three entries before the push, so it never holds more than four; with
        // four stored, one is popped and the new one is pushed, leaving four.
        while (pool.size() > 3) {
            pool.pop();
        }

        pool.push(object);
    }

    public interface Factory<C> {
        @NonNull
        C create();
    }
}
