package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import java.util.EnumSet;

/**
 * This class represents the default settings for newly created file annotations.
 */
public class FileAnnotationDefaultsProvider implements AnnotationDefaultsProvider {

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Only the note property is supported; there is no color, thickness or alpha for file
        // annotations.
        return EnumSet.of(AnnotationProperty.ANNOTATION_NOTE);
    }

    /**
     * Defaults are suggestions that users may override.
     */
    @Override
    public boolean forceDefaults() {
        return false;
    }
}
