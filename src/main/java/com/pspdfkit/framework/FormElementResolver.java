/*
 * Maps an annotation to a Maybe of its form element. Only widget annotations have one, fetched
 * asynchronously through WidgetAnnotation; every other type yields an empty Maybe.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.forms.FormElement;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

public final class FormElementResolver implements Function<Annotation, MaybeSource<FormElement>> {
    final AnnotationToolState state;

    public FormElementResolver(AnnotationToolState state) {
        this.state = state;
    }

    @Override
    public MaybeSource<FormElement> apply(@NonNull Annotation annotation) throws Exception {
        // The type check guards the cast, which would fail for any annotation that is not a
        // widget.
        if (annotation.getType() == AnnotationType.WIDGET) {
            return ((WidgetAnnotation) annotation).getFormElementAsync();
        }
        return Maybe.empty();
    }
}
