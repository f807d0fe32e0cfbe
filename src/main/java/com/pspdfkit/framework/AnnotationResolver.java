/*
 * Maps an AnnotationLoader to a Maybe of the annotation it loads from the document's internal
 * form, for use as an RxJava function in a reactive chain; when no document is set, it yields an
 * empty Maybe instead.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

public final class AnnotationResolver implements Function<AnnotationLoader, MaybeSource<Annotation>> {
    final AnnotationToolState state;
    final PdfDocument document;

    public AnnotationResolver(AnnotationToolState state, PdfDocument document) {
        this.state = state;
        this.document = document;
    }

    @Override
    public MaybeSource<Annotation> apply(@NonNull AnnotationLoader annotationLoader) throws Exception {
        if (document == null) {
            return Maybe.empty();
        }
        return annotationLoader.getAnnotation(document.getInternal());
    }
}
