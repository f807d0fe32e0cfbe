package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * The manager for all your annotation default properties. See {@link AnnotationDefaultsProvider} to understand how to provide your own.
 */
public interface AnnotationDefaultsManager {

    /**
     * Returns the annotation defaults provider you applied for the specific tool, or 'null' if it's not set.
     *
     * @param annotationTool Your annotation tool.
     */
    @Nullable
    AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool);

    /**
     * Returns the annotation defaults provider you applied for the specific type, or 'null' if it's not set.
     *
     * @param annotationType Your annotation type.
     */
    @Nullable
    AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType);

    /**
     * Returns the provider for the specific tool as the requested provider type.
     *
     * @param annotationTool Your annotation tool.
     * @param providerType The provider type you want to receive.
     */
    @Nullable
    <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool, @NonNull Class<T> providerType);

    /**
     * Returns the provider for the specific type as the requested provider type.
     *
     * @param annotationType Your annotation type.
     * @param providerType The provider type you want to receive.
     */
    @Nullable
    <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @NonNull Class<T> providerType);

    /**
     * Sets the provider instance for the specific annotation tool.
     *
     * @param annotationTool Your annotation tool.
     * @param provider The provider you would like to use for the tool, or null.
     */
    void setAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool, @Nullable AnnotationDefaultsProvider provider);

    /**
     * Sets the provider instance for the specific annotation type.
     *
     * @param annotationType Your annotation type.
     * @param provider The provider you would like to use for the type, or null.
     */
    void setAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @Nullable AnnotationDefaultsProvider provider);

    /**
     * Checks if the property is supported by the annotation tool.
     *
     * @param annotationTool The annotation tool whose defaults provider is checked.
     * @param annotationProperty The property to check for.
     */
    boolean supportsAnnotationProperty(@NonNull AnnotationTool annotationTool, @NonNull AnnotationProperty annotationProperty);

    /**
     * Checks if the property is supported by the annotation type.
     *
     * @param annotationType The annotation type whose defaults provider is checked.
     * @param annotationProperty The property to check for.
     */
    boolean supportsAnnotationProperty(@NonNull AnnotationType annotationType, @NonNull AnnotationProperty annotationProperty);

}
