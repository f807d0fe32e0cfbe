package com.pspdfkit.annotations.defaults;

import android.support.annotation.FloatRange;

/**
 * This interface helps you provide the default thickness for your annotations, as well as the minimum and maximum thickness.
 */
public interface AnnotationDefaultsThicknessProvider extends AnnotationDefaultsProvider {

    /**
     * @return default thickness for your annotations
     */
    @FloatRange(from = 1)
    float getDefaultThickness();

    /**
     * @return minimum thickness for your annotations
     */
    @FloatRange(from = 1)
    float getMinThickness();

    /**
     * @return maximum thickness for your annotations
     */
    @FloatRange(from = 1)
    float getMaxThickness();
}
