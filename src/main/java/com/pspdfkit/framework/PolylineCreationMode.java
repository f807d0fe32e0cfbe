/*
 * Supplies the polyline tool's settings to the shared shape creation flow in
 * BaseShapeCreationMode. It builds a PolylineShape from the controller's current stroke and border
 * settings plus its line ends, and reports the polyline annotation type and tool.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class PolylineCreationMode extends BaseShapeCreationMode {
    public PolylineCreationMode(@NonNull AnnotationController controller) {
        super(controller);
    }

    @Override
    @NonNull
    protected final AnnotationProperties createProperties() {
        return new PolylineShape(controller.getColor(), controller.getFillColor(), controller.getThickness(), controller.getAlpha(),
                controller.getBorderStyle(), controller.getBorderDashArray(), controller.getLineEnds());
    }

    /**
     * Besides the base checks, this reports a change when no shape exists yet or when the shape's
     * line ends differ from the controller's, so a change to line ends alone is noticed; the cast
     * relies on shape being the PolylineShape built by createProperties.
     */
    @Override
    protected final boolean isPropertiesChanged() {
        return super.isPropertiesChanged() ||
                shape == null || !((PolylineShape) shape).getLineEnds().equals(controller.getLineEnds());
    }

    @Override
    @NonNull
    public final AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.POLYLINE_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYLINE;
    }
}
