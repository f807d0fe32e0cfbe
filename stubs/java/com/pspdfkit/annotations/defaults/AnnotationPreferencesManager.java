// Stand-in for the PDF SDK's annotation preferences API (not served): called members only.
package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public interface AnnotationPreferencesManager {

    /** The author name given to new annotations, or null when none is set. */
    @Nullable
    String getAnnotationCreator();

    int getColor(@NonNull AnnotationTool tool);

    @NonNull
    String getNoteAnnotationIcon(@NonNull AnnotationTool tool);
}
