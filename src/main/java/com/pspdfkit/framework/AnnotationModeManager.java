/*
 * Extends AnnotationManager with internal calls that change annotation selection state and manage
 * creation and editing controllers. Each controller kind has its own add, remove and activate
 * methods, and changeCreationModeSettings receives a creation controller whose settings changed.
 * Every method except setAnnotationSelected is marked for the UI thread. handleAnnotationSelection
 * takes the selection controller, the annotation and whether the touch was a long press, and
 * returns a boolean.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public interface AnnotationModeManager extends AnnotationManager {

    void setAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated);

    @UiThread
    void setAnnotationDeselected(@NonNull Annotation annotation, boolean reselected);

    @UiThread
    void addCreationController(@NonNull final AnnotationCreationController controller);

    @UiThread
    void addEditingController(@NonNull final AnnotationEditingController controller);

    @UiThread
    void removeCreationController(@NonNull AnnotationCreationController controller);

    @UiThread
    void removeEditingController(@NonNull AnnotationEditingController controller);

    @UiThread
    void activateCreationController(@NonNull final AnnotationCreationController controller);

    @UiThread
    void activateEditingController(@NonNull final AnnotationEditingController controller);

    @UiThread
    void changeCreationModeSettings(@NonNull final AnnotationCreationController annotationCreationController);

    @UiThread
    boolean handleAnnotationSelection(@NonNull AnnotationSelectionController controller,
                                      @NonNull Annotation annotation,
                                      boolean longPress);
}
