package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * A default properties provider for the annotation types that use line end types.
 */
public interface AnnotationDefaultsLineEndTypeProvider extends AnnotationDefaultsProvider {

    /**
     * @return The default line end types for your annotations, the first one for the start of the line and the second one for its end.
     */
    @NonNull
    Pair<LineEndType, LineEndType> getDefaultLineEnds();

    /**
     * @return The list of line end types that are available for your annotations.
     */
    @NonNull
    List<LineEndType> getAvailableLineEndTypes();
}
