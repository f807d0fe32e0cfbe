package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import java.util.EnumSet;

/**
 * Interface representing the default properties for annotations. All annotation default property providers implement this interface.
 */
public interface AnnotationDefaultsProvider {

    /**
     * @return The properties your annotations will support.
     */
    @NonNull
    EnumSet<AnnotationProperty> getSupportedProperties();

    /**
     * @return Whether the default properties are forced for the annotations of this type.
     */
    boolean forceDefaults();
}
