package com.pspdfkit.annotations.defaults;

import android.support.annotation.FloatRange;

/**
 * Defines default opacity (alpha) settings for an annotation type.
 */
public interface AnnotationDefaultsAlphaProvider extends AnnotationDefaultsProvider {

    /**
     * @return Default opacity the annotation should be drawn with.
     */
    @FloatRange(from = 0, to = 1)
    float getDefaultAlpha();

    /**
     * @return Minimum opacity the annotation should be drawn with.
     */
    @FloatRange(from = 0, to = 1)
    float getMinAlpha();

    /**
     * @return Maximum opacity the annotation should be drawn with.
     */
    @FloatRange(from = 0, to = 1)
    float getMaxAlpha();
}
