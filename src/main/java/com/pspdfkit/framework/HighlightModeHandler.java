/*
 * Highlight variant of the text markup creation mode: the superclass drives creation, while this
 * class supplies a highlight annotation for the current page and reports the highlight tool and
 * type.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;

public final class HighlightModeHandler extends TextMarkupCreationMode {
    @NonNull
    @Override
    protected final TextMarkupAnnotation createAnnotation() {
        // Starts with an empty rectangle list on the superclass's current pageIndex.
        return new HighlightAnnotation(this.pageIndex, new ArrayList());
    }

    public HighlightModeHandler(@NonNull AnnotationCreationModeController controller) {
        super(controller);
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.HIGHLIGHT;
    }

    @Override
    @NonNull
    public final AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.HIGHLIGHT_ANNOTATIONS;
    }
}
