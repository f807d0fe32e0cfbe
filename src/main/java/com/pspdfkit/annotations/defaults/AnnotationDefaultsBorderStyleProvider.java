package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/**
 * Defines border styles for an annotation type.
 */
public interface AnnotationDefaultsBorderStyleProvider extends AnnotationDefaultsProvider {

    /**
     * @return The default border style for your annotations.
     */
    @NonNull
    BorderStylePreset getDefaultBorderStylePreset();

    /**
     * @return The list of available border styles.
     */
    @NonNull
    List<BorderStylePreset> getBorderStylePresets();
}
