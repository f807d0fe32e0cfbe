/*
 * Tracks the one annotation being edited in a PdfFragment and exposes it through the
 * AnnotationEditingController interface. Setting, switching or clearing the selection registers,
 * re-activates or removes this controller with the AnnotationModeManager, and each new selection
 * gets its own AnnotationHandle that startRecording and stopRecording drive. Saving and deleting
 * act on the fragment's document only while the fragment has an activity, and then notify the
 * fragment of the change. The picker flag links an early shouldDisplayPicker call to a later bind
 * of an inspector controller.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public final class AnnotationEditor extends BaseEditingController implements AnnotationEditingController {
    @NonNull
    private final PdfFragment fragment;
    @NonNull
    private final AnnotationModeManager annotationManager;
    @Nullable
    private Annotation selectedAnnotation;
    @Nullable
    private AnnotationInspectorController annotationInspectorController;
    /**
     * Set when shouldDisplayPicker is asked before any inspector is bound, or when a bound
     * inspector is replaced, so that the next bind re-activates this controller; every bind clears
     * it.
     */
    private boolean pickerPending;
    /**
     * Recorder for the current selection; it is null whenever nothing is selected, so
     * startRecording and stopRecording then do nothing.
     */
    @Nullable
    private AnnotationHandle recorder;

    /**
     * Read once from the fragment in the constructor; getConfiguration keeps returning this same
     * reference.
     */
    private PdfConfiguration configuration;

    public AnnotationEditor(@NonNull AnnotationModeManager annotationManager, @NonNull PdfFragment fragment, @NonNull AnnotationCopyConfig actionHistory) {
        // The fragment also serves as the mode controller, so exitActiveMode reaches the fragment.
        super(fragment.getContext(), fragment, actionHistory);
        this.fragment = fragment;
        this.annotationManager = annotationManager;
        this.configuration = fragment.getConfiguration();
    }

    public final void setSelectedAnnotation(@Nullable Annotation selectedAnnotation) {
        if (selectedAnnotation == null) {
            annotationManager.removeEditingController(this);
            this.selectedAnnotation = null;
            recorder = null;
        } else {
            // Each non-null selection, even the same annotation again, gets a fresh recorder bound
            // to the shared action history.
            recorder = AnnotationHandle.create(selectedAnnotation, actionHistory);
            // Going from no selection to one registers this controller, while switching between
            // annotations only re-activates it, so addEditingController runs only on the first
            // selection after a clear.
            if (this.selectedAnnotation == null) {
                this.selectedAnnotation = selectedAnnotation;
                annotationManager.addEditingController(this);
            } else {
                this.selectedAnnotation = selectedAnnotation;
                annotationManager.activateEditingController(this);
            }
        }
    }

    @Nullable
    @Override
    public final Annotation getCurrentlySelectedAnnotation() {
        return selectedAnnotation;
    }

    @Override
    @NonNull
    public final AnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    @Override
    public final void saveCurrentlySelectedAnnotation() {
        if (this.selectedAnnotation != null) {
            final Annotation annotation = selectedAnnotation;
            // With no activity attached the call does nothing, so changes are neither synchronized
            // nor announced.
            if (fragment.getActivity() != null) {
                annotation.getInternal().synchronizeToNativeObjectIfAttached();
                fragment.notifyAnnotationHasChanged(annotation);
            }
        }
    }

    @Override
    public final void deleteCurrentlySelectedAnnotation() {
        if (selectedAnnotation != null) {
            final Annotation annotation = selectedAnnotation;
            if (fragment.getActivity() != null) {
                final PdfDocument reference = fragment.getDocument();
                if (reference != null) {
                    final AnnotationProvider provider = reference.getAnnotationProvider();
                    // The removal edit is built and recorded while the annotation is still on the
                    // page, before the provider removes it.
                    getActionHistory().recordEdit(AnnotationConverter.createRemoveEdit(annotation));
                    provider.removeAnnotationFromPage(annotation);
                    fragment.notifyAnnotationHasChanged(annotation);

                    // Track the annotation deletion event for analytics.
                    Analytics.getInstance()
                            .event("delete_annotation")
                            .addAnnotationData(annotation)
                            .send();
                }
            }
        }
    }

    @Override
    public final boolean shouldDisplayPicker() {
        // A null selection answers false without touching the pending flag.
        if (selectedAnnotation == null) {
            return false;
        }
        // No inspector yet, so remember the request and answer false;
        // bindAnnotationInspectorController picks it up.
        if (annotationInspectorController == null) {
            pickerPending = true;
            return false;
        }
        return annotationInspectorController.hasAnnotationInspector();
    }

    @Override
    public final void toggleAnnotationInspector() {
        if (this.annotationInspectorController != null) {
            annotationInspectorController.toggleAnnotationInspector(true);
        }
    }

    @Override
    public final void bindAnnotationInspectorController(@NonNull AnnotationInspectorController controller) {
        // Replacing an inspector that is already bound also counts as pending, so the controller
        // is re-activated against the new one while an annotation is selected.
        if (annotationInspectorController != null) {
            pickerPending = true;
        }
        annotationInspectorController = controller;
        // Re-activation needs both a pending request and a selection; for example,
        // shouldDisplayPicker called with a selection but no inspector, followed by a bind, calls
        // activateEditingController once.
        if (pickerPending && selectedAnnotation != null) {
            annotationManager.activateEditingController(AnnotationEditor.this);
        }
        // Cleared on every bind, so a request made before a bind with nothing selected is dropped.
        pickerPending = false;
    }

    @Override
    public final void unbindAnnotationInspectorController() {
        // Leaves pickerPending untouched; toggleAnnotationInspector does nothing until another
        // bind.
        annotationInspectorController = null;
    }

    @NonNull
    @Override
    public final PdfConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public final void startRecording() {
        if (recorder != null) {
            recorder.start();
        }
    }

    @Override
    public final void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    @NonNull
    @Override
    public final PdfFragment getFragment() {
        return fragment;
    }
}
