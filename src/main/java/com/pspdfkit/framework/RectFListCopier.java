/*
 * Copies a list of rects into a new ArrayList, wrapping each element in a fresh RectF so later
 * edits to either list's rects stay separate.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates proper, deep copies of lists of rects.
 */
public final class RectFListCopier {
    @NonNull
    public static List<RectF> copyRects(@NonNull List<RectF> rects) {
        // An empty input gives a new empty list.
        final List<RectF> newRects = new ArrayList<>(rects.size());
        for (final RectF rect : rects) {
            newRects.add(new RectF(rect));
        }
        return newRects;
    }
}
