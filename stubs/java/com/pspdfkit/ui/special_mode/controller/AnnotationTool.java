// Stand-in for the PDF SDK's annotation tools (not served): called members only.
package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

public enum AnnotationTool {
    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    UNDERLINE(AnnotationType.UNDERLINE),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    NOTE(AnnotationType.NOTE),
    FREETEXT(AnnotationType.FREETEXT),
    INK(AnnotationType.INK),
    LINE(AnnotationType.LINE),
    SQUARE(AnnotationType.SQUARE),
    CIRCLE(AnnotationType.CIRCLE),
    POLYGON(AnnotationType.POLYGON),
    POLYLINE(AnnotationType.POLYLINE),
    STAMP(AnnotationType.STAMP),
    IMAGE(AnnotationType.STAMP),
    SIGNATURE(AnnotationType.INK),
    ERASER(AnnotationType.NONE);

    private final AnnotationType annotationType;

    AnnotationTool(AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    /** The annotation type this tool creates; NONE for tools that create none (the eraser). */
    @NonNull
    public AnnotationType toAnnotationType() {
        return annotationType;
    }

    /** The first tool that creates annotations of the type, or null when none does. */
    @Nullable
    public static AnnotationTool fromAnnotationType(@NonNull AnnotationType type) {
        for (AnnotationTool tool : values()) {
            if (tool.annotationType == type && type != AnnotationType.NONE) {
                return tool;
            }
        }
        return null;
    }
}
