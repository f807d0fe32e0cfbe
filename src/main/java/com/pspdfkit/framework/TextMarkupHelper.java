package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * Helpers for finding and merging text markup annotations on a page.
 */
public final class TextMarkupHelper {

    /**
     * Finds the first {@link TextMarkupAnnotation} of a {@link AnnotationType} and color near the
     * input location rects.
     *
     * @param document The document of the annotation.
     * @param pageIndex The page index of the page of the text markup.
     * @param type The type of the text markup we are searching for.
     * @param color The color of the text markup we are searching for.
     * @param rects The location of the text markup we are searching for.
     * @return The {@link TextMarkupAnnotation} if any is found near the passed rects on page {@code
     *     pageIndex}.
     */
    public static TextMarkupAnnotation findTextMarkupAnnotation(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, @NonNull final AnnotationType type, @ColorInt final int color, @NonNull final List<RectF> rects) {
        // Blocks the calling thread until the page's annotations load; returns null when none
        // match.
        return document.getAnnotationProvider().getAnnotationsAsync(pageIndex).flatMap(new Function<List<Annotation>, ObservableSource<? extends Annotation>>() {

            @Override
            public ObservableSource<? extends Annotation> apply(List<Annotation> annotations) throws Exception {
                return Observable.fromIterable(annotations);
            }
        }).filter(new Predicate<Annotation>() {

            @Override
            public boolean test(Annotation annotation) throws Exception {

                if (annotation.getType() == type) {
                    // The cast relies on the given type being a text markup type; other types
                    // would fail here.
                    TextMarkupAnnotation existingAnnotation = (TextMarkupAnnotation) annotation;
                    if (existingAnnotation.getColor() == color) {
                        RectF annotRect = existingAnnotation.getBoundingBox();
                        // Bounding boxes may have inverted edges; sorting makes the intersection
                        // test work in either orientation.
                        annotRect.sort();

                        // One scratch rect is reused so the caller's input rects are not modified
                        // by sort.
                        RectF rect = new RectF();
                        for (RectF inputRect : rects) {
                            rect.set(inputRect);
                            rect.sort();
                            if (RectF.intersects(rect, annotRect)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }).cast(TextMarkupAnnotation.class).blockingFirst(null);
    }

    /**
     * Does nothing when the annotation has no rects. Copies are merged so neither input list's
     * rects are mutated.
     */
    public static void mergeRects(@NonNull TextMarkupAnnotation annotation, @NonNull List<RectF> rectsToMerge) {
        List<RectF> existingRects = annotation.getRects();
        if (existingRects != null) {
            List<RectF> mergedRects = RectUtils.copyRects(existingRects);
            mergedRects.addAll(RectUtils.copyRects(rectsToMerge));
            for (RectF rect : mergedRects) {
                rect.sort();
            }

            // remove rects that are completely contained by another one.
            for (int i = 0; i < mergedRects.size(); ++i) {
                RectF rect = mergedRects.get(i);
                for (int j = i + 1; j < mergedRects.size(); ++j) {
                    RectF nextRect = mergedRects.get(j);
                    // Removing index i shifts the list; i-- with break re-checks the rect that
                    // moved into slot i.
                    if (nextRect.contains(rect)) {
                        // Surrounding rect found, remove contained rect.
                        mergedRects.remove(i);
                        i--;
                        break;
                    } else if (rect.contains(nextRect)) {
                        // Contained rect found, remove later rect.
                        mergedRects.remove(j);
                        // j-- keeps the inner loop from skipping the element that moved into slot
                        // j.
                        j--;
                    }
                }
            }

            // sort the points of the rects again to get the bottom left point on bottom and left.
            for (RectF rect : mergedRects) {
                if (rect.left > rect.right) {
                    final float left = rect.left;
                    rect.left = rect.right;
                    rect.right = left;
                }
                if (rect.bottom > rect.top) {
                    final float bottom = rect.bottom;
                    rect.bottom = rect.top;
                    rect.top = bottom;
                }
            }
            annotation.setRects(mergedRects);
        }
    }
}
