/*
 * Supplies fixed thickness limits for the eraser: it starts at 10, which is also the minimum, and
 * may grow to 40. It lists no supported annotation properties and does not force its defaults.
 */
package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import java.util.EnumSet;

/**
 * This class represents the default settings for the eraser tool.
 */
public class EraserDefaultsProvider implements AnnotationDefaultsThicknessProvider {

    @Override
    public float getDefaultThickness() {
        return 10f;
    }

    @Override
    public float getMinThickness() {
        return 10f;
    }

    @Override
    public float getMaxThickness() {
        return 40f;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.noneOf(AnnotationProperty.class);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
