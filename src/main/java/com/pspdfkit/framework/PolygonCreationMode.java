/*
 * Supplies the polygon tool's settings to the shared shape creation flow in BaseShapeCreationMode.
 * It builds a FreehandPolygonShape from the controller's current color, fill color, thickness,
 * alpha, border style and dash array, and reports the polygon annotation type and tool. Unlike the
 * polyline mode, it takes no line ends.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class PolygonCreationMode extends BaseShapeCreationMode {
    public PolygonCreationMode(@NonNull AnnotationController controller) {
        super(controller);
    }

    @Override
    @NonNull
    protected final AnnotationProperties createProperties() {
        return new FreehandPolygonShape(controller.getColor(), controller.getFillColor(), controller.getThickness(), controller.getAlpha(),
                controller.getBorderStyle(), controller.getBorderDashArray());
    }

    @Override
    @NonNull
    public final AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.POLYGON_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYGON;
    }
}
