package com.pspdfkit.annotations.defaults;

import android.support.annotation.FloatRange;

/**
 * This interface helps you provide the default text size for your annotations, as well as the minimum and maximum text sizes.
 */
public interface AnnotationDefaultsTextSizeProvider extends AnnotationDefaultsProvider {

    /**
     * @return default text size for your annotations
     */
    @FloatRange(from = 1)
    float getDefaultTextSize();

    /**
     * @return minimum text size for your annotations
     */
    @FloatRange(from = 1)
    float getMinTextSize();

    /**
     * @return maximum text size for your annotations
     */
    @FloatRange(from = 1)
    float getMaxTextSize();
}
