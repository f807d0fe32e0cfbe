/*
 * Supplies the line tool's settings to the shared creation flow in BaseCreationMode. It builds a
 * LineShape from the controller's current color, fill color, thickness, alpha, border style, dash
 * array and line ends, and reports itself as the line annotation type and line tool.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class LineCreationMode extends BaseCreationMode {

    public LineCreationMode(@NonNull AnnotationController controller) {
        super(controller);
    }

    @Override
    @NonNull
    protected final BaseShape createProperties() {
        return new LineShape(controller.getColor(), controller.getFillColor(), controller.getThickness(), controller.getAlpha(),
                controller.getBorderStyle(), controller.getBorderDashArray(), controller.getLineEnds());
    }

    @Override
    @NonNull
    public final AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.LINE_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.LINE;
    }
}
