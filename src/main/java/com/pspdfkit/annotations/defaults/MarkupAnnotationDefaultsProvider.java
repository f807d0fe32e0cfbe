/*
 * Supplies color and opacity defaults for markup annotations of one tool. The tool is fixed at
 * construction, either passed in directly or converted from an annotation type. Each
 * getDefaultColor call uses that tool to look up its color through the Context. Colors are chosen
 * from the gray palette, and opacity runs from 0 to 1 and starts fully opaque.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * This class represents the default settings for newly created markup annotations.
 */
public class MarkupAnnotationDefaultsProvider implements AnnotationDefaultsAlphaProvider, AnnotationDefaultsColorProvider {
    @NonNull
    private final Context context;

    @NonNull
    private final AnnotationTool annotationTool;

    public MarkupAnnotationDefaultsProvider(@NonNull final Context context, @NonNull final AnnotationType annotationType) {
        // Converts the type to its matching tool and then delegates, so both constructors end up
        // in the same state.
        this(context, AnnotationTool.fromAnnotationType(annotationType));
    }

    public MarkupAnnotationDefaultsProvider(@NonNull final Context context, @NonNull AnnotationTool annotationTool) {
        this.context = context;
        this.annotationTool = annotationTool;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, annotationTool);
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.grayPalette;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Only color, note and alpha are listed, so thickness is not offered.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
    }

    @Override
    public float getDefaultAlpha() {
        return 1f;
    }

    @Override
    public float getMinAlpha() {
        return 0f;
    }

    @Override
    public float getMaxAlpha() {
        return 1f;
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
