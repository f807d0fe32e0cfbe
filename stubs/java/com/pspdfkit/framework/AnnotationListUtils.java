// Stand-in for the PDF SDK's list and argument helpers (not served): called members only.
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationListUtils {

    private AnnotationListUtils() {
    }

    /** The value itself; a NullPointerException with the message when it is null. */
    @NonNull
    public static <T> T checkNotNull(@Nullable T value, @NonNull String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /** A copy of the dash pattern, or null for a solid line. */
    @Nullable
    public static List<Integer> toDashArray(@Nullable List<Integer> dashArray) {
        return dashArray == null || dashArray.isEmpty() ? null : new ArrayList<>(dashArray);
    }

    /** An ArrayList copy of the list, the list type the engine side takes. */
    @NonNull
    public static <T> ArrayList<T> toNativeList(@NonNull List<T> list) {
        return new ArrayList<>(list);
    }

    /** A deep copy of ink lines. */
    @NonNull
    public static List<List<PointF>> copyLines(@NonNull List<List<PointF>> lines) {
        List<List<PointF>> copy = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            List<PointF> points = new ArrayList<>(line.size());
            for (PointF point : line) {
                points.add(new PointF(point.x, point.y));
            }
            copy.add(points);
        }
        return copy;
    }
}
