/*
 * Supplies defaults for new ink annotations. The stroke color is looked up on each call through
 * the Context for the INK tool. Thickness runs from 1 to 40 and starts at 10. Opacity runs from 0
 * to 1 and starts fully opaque. The supported set adds an annotation note to color, thickness and
 * alpha, and previews are enabled.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * This class represents the default settings for newly created ink annotations.
 */
public class InkAnnotationDefaultsProvider implements AnnotationDefaultsAlphaProvider, AnnotationDefaultsColorProvider, AnnotationDefaultsPreviewProvider, AnnotationDefaultsThicknessProvider {

    /**
     * Protected, so subclasses can read the same Context.
     */
    @NonNull
    protected final Context context;

    public InkAnnotationDefaultsProvider(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, AnnotationTool.INK);
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.defaultColors;
    }

    @Override
    public float getDefaultThickness() {
        return 10f;
    }

    @Override
    public float getMinThickness() {
        return 1f;
    }

    @Override
    public float getMaxThickness() {
        return 40f;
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

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Unlike the FreeText provider, this set lists no fill color and no text size.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }
}
