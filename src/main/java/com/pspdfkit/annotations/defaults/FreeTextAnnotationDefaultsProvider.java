/*
 * Supplies defaults for new FreeText annotations. The text color is looked up for the FREETEXT
 * tool through the held Context. The fill starts transparent and is chosen from a palette that
 * includes a no-color entry. Text size and opacity have fixed ranges. The supported set lists
 * color, fill color, text size and alpha, so a note is not offered.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * This class represents the default settings for newly created FreeText annotations.
 */
public class FreeTextAnnotationDefaultsProvider implements AnnotationDefaultsAlphaProvider, AnnotationDefaultsColorProvider, AnnotationDefaultsFillColorProvider, AnnotationDefaultsPreviewProvider, AnnotationDefaultsTextSizeProvider {
    /**
     * Kept only so getDefaultColor can look up the tool color each time it is called.
     */
    @NonNull
    private final Context context;

    public FreeTextAnnotationDefaultsProvider(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, AnnotationTool.FREETEXT);
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.defaultColors;
    }

    @Override
    public float getDefaultTextSize() {
        // Text size runs from 10 to 60 and starts at 16, which lies inside those limits.
        return 16f;
    }

    @Override
    public float getMinTextSize() {
        return 10f;
    }

    @Override
    public float getMaxTextSize() {
        return 60f;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.FILL_COLOR, AnnotationProperty.TEXT_SIZE, AnnotationProperty.ANNOTATION_ALPHA);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public int getDefaultFillColor() {
        AnnotationTool tool = AnnotationTool.FREETEXT;
        return AnnotationUtils.getTransparentColor();
    }

    @NonNull
    @Override
    public int[] getAvailableFillColors() {
        return AnnotationUtils.colorsWithNoColor;
    }

    @Override
    public float getDefaultAlpha() {
        // Opacity covers the full 0 to 1 range and starts fully opaque.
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
}
