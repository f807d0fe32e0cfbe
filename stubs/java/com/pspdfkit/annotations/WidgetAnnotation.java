// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.forms.FormElement;

import io.reactivex.Maybe;

public class WidgetAnnotation extends Annotation {

    FormElement formElement;

    public WidgetAnnotation(int pageIndex, @NonNull RectF boundingBox) {
        super(AnnotationType.WIDGET, pageIndex);
        setBoundingBox(boundingBox);
    }

    /** The form element of this widget; empty while the widget belongs to no form. */
    @NonNull
    public Maybe<FormElement> getFormElementAsync() {
        return formElement != null ? Maybe.just(formElement) : Maybe.<FormElement>empty();
    }

    @Override
    Annotation copyProperties() { return new WidgetAnnotation(pageIndex, boundingBox); }
}
