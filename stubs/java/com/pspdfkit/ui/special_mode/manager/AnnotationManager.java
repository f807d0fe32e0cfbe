// Stand-in for the PDF SDK's annotation manager API (not served): called members only.
package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

public interface AnnotationManager {

    void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    void removeOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    void removeOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);

    void addOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener);

    void removeOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener);

    void addOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener);

    void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener);

    void addOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener);

    void removeOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener);

    interface OnAnnotationSelectedListener {

        /** Return false to stop the selection. */
        boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean annotationCreated);

        void onAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated);
    }

    interface OnAnnotationDeselectedListener {

        void onAnnotationDeselected(@NonNull Annotation annotation, boolean reselected);
    }

    interface OnAnnotationUpdatedListener {

        void onAnnotationUpdated(@NonNull Annotation annotation);
    }

    interface OnAnnotationCreationModeChangeListener {

        void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller);
    }

    interface OnAnnotationCreationModeSettingsChangeListener {

        void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller);
    }

    interface OnAnnotationEditingModeChangeListener {

        void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller);
    }
}
