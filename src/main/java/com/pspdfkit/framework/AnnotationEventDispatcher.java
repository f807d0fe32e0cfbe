/*
 * Fans annotation events out to registered listeners, with one ListenerList per listener kind,
 * each filled by the add/remove methods and walked by the matching notify method such as
 * setAnnotationSelected or addCreationController. Selection, deselection and mode-change
 * notifications run synchronously on the calling thread, after a ThreadUtils check of that thread.
 * Create, update and remove events come from the document's AnnotationProvider and are handed on
 * to listeners on the main thread. The dispatcher registers itself on that provider only while
 * annotationUpdatedListeners has entries, and the document field is set from outside, so
 * refreshDocumentListener must run after it changes for that registration to follow.
 */
package com.pspdfkit.framework;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public final class AnnotationEventDispatcher implements AnnotationProvider.OnAnnotationUpdatedListener, AnnotationModeManager {

    /**
     * Serves two steps of one selection: handleAnnotationSelection asks these listeners whether a
     * selection may happen, and setAnnotationSelected tells them once it has.
     */
    @NonNull
    public final com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationSelectedListener> selectedListeners =
            new com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationSelectedListener>();

    @NonNull
    public final com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationDeselectedListener> deselectedListeners =
            new com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationDeselectedListener>();

    /**
     * Receives enter, exit and change calls from addCreationController, removeCreationController
     * and activateCreationController respectively; settings changes go to a separate list.
     */
    @NonNull
    public final com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationCreationModeChangeListener> creationModeListeners = new com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationCreationModeChangeListener>();

    @NonNull
    public final com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener> creationModeSettingsListeners = new com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener>();

    /**
     * Receives enter, exit and change calls from addEditingController, removeEditingController and
     * activateEditingController respectively.
     */
    @NonNull
    public final com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationEditingModeChangeListener> editingModeListeners = new com.pspdfkit.framework.ListenerList<AnnotationManager.OnAnnotationEditingModeChangeListener>();

    /**
     * Unlike the other lists, this one is built in the constructor with a change callback, because
     * whether it is empty decides whether this object is registered on the document's
     * AnnotationProvider.
     */
    @NonNull
    public final com.pspdfkit.framework.ListenerList<AnnotationProvider.OnAnnotationUpdatedListener> annotationUpdatedListeners;

    /**
     * Bound to the main looper so that provider events raised on other threads can be re-posted to
     * the UI thread before listeners see them.
     */
    @NonNull
    public final Handler uiHandler;

    /**
     * Source of the AnnotationProvider used by refreshDocumentListener; while it is null, adding
     * or removing update listeners touches no provider registration.
     */
    @Nullable
    public PdfDocument document;

    public AnnotationEventDispatcher() {
        this.uiHandler = new Handler(Looper.getMainLooper());
        // Each change reported by the list re-runs refreshDocumentListener, so adding the first
        // listener registers this dispatcher with the provider and removing the last one
        // unregisters it.
        annotationUpdatedListeners = new ListenerList<AnnotationProvider.OnAnnotationUpdatedListener>(new ListenerList.ChangeCallback<AnnotationProvider.OnAnnotationUpdatedListener>() {
            @Override
            public void onChanged() {
                AnnotationEventDispatcher.this.refreshDocumentListener();
            }
        });
    }

    @Override
    public void addOnAnnotationSelectedListener(@NonNull final AnnotationManager.OnAnnotationSelectedListener listener) {
        selectedListeners.addListener(listener);
    }

    @Override
    public void removeOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        selectedListeners.removeListener(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        deselectedListeners.addListener(listener);
    }

    @Override
    public void removeOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        deselectedListeners.removeListener(listener);
    }

    @Deprecated
    @Override
    public void addOnAnnotationUpdatedListener(@NonNull final AnnotationManager.OnAnnotationUpdatedListener listener) {
        // Wraps the older listener type in an AnnotationUpdateAdapter so that it lands in the same
        // list as provider-style listeners and drives the same registration logic.
        addOnAnnotationUpdatedListener(new AnnotationUpdateAdapter(listener));
    }

    @Deprecated
    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationManager.OnAnnotationUpdatedListener listener) {
        // Removal builds a fresh adapter, so the registered wrapper is found only if
        // AnnotationUpdateAdapter compares equal by the listener it wraps.
        removeOnAnnotationUpdatedListener(new AnnotationUpdateAdapter(listener));
    }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.addListener(listener);
    }

    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.removeListener(listener);
    }

    @Override
    public void addOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.addListener(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.removeListener(listener);
    }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        creationModeSettingsListeners.addListener(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        creationModeSettingsListeners.removeListener(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.addListener(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.removeListener(listener);
    }

    @Override
    public void setAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated) {
        // Listeners are called synchronously on the calling thread, after ThreadUtils checks which
        // thread that is; the same pattern holds for each notify method below.
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationSelectedListener listener: selectedListeners) {
            listener.onAnnotationSelected(annotation, annotationCreated);
        }
    }

    @Override
    public void setAnnotationDeselected(@NonNull Annotation annotation, boolean reselected) {
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationDeselectedListener listener: deselectedListeners) {
            listener.onAnnotationDeselected(annotation, reselected);
        }
    }

    @Override
    public void addCreationController(@NonNull AnnotationCreationController controller) {
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener: creationModeListeners) {
            listener.onEnterAnnotationCreationMode(controller);
        }
    }

    @Override
    public void removeCreationController(@NonNull AnnotationCreationController controller) {
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener: creationModeListeners) {
            listener.onExitAnnotationCreationMode(controller);
        }
    }

    @Override
    public void activateCreationController(@NonNull AnnotationCreationController controller) {
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener: creationModeListeners) {
            listener.onChangeAnnotationCreationMode(controller);
        }
    }

    @Override
    public void changeCreationModeSettings(@NonNull AnnotationCreationController controller) {
        // Settings changes use their own list, so listeners registered only for creation-mode
        // enter, exit or change are not told about them.
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener: creationModeSettingsListeners) {
            listener.onAnnotationCreationModeSettingsChange(controller);
        }
    }

    @Override
    public void addEditingController(@NonNull AnnotationEditingController controller) {
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener: editingModeListeners) {
            listener.onEnterAnnotationEditingMode(controller);
        }
    }

    @Override
    public void removeEditingController(@NonNull AnnotationEditingController controller) {
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener: editingModeListeners) {
            listener.onExitAnnotationEditingMode(controller);
        }
    }

    @Override
    public void activateEditingController(@NonNull AnnotationEditingController controller) {
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener: editingModeListeners) {
            listener.onChangeAnnotationEditingMode(controller);
        }
    }

    @Override
    public boolean handleAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean longPress) {
        ThreadUtils.reportNonUiThreadAccess("Annotation listeners touched on non ui thread.");
        for (final AnnotationManager.OnAnnotationSelectedListener listener : selectedListeners) {
            if (!listener.onPrepareAnnotationSelection(controller, annotation, longPress)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps this dispatcher registered on the current document's provider exactly when
     * annotationUpdatedListeners has entries. It is called from the list's change callback, and it
     * must be called again after document is assigned, because setting the field alone registers
     * nothing. While document is null it does nothing.
     */
    public void refreshDocumentListener() {
        if (document != null) {
            // The listener callback is only invoked while there is at least one listener.
            if (annotationUpdatedListeners.isEmpty()) {
                document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
            } else {
                document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
            }
        }
    }

    // Annotation Update Listener implementation

    @Override
    public void onAnnotationCreated(@NonNull final Annotation annotation) {
        // On the main thread listeners are called directly. Otherwise the loop is posted to
        // uiHandler, so delivery is asynchronous and reaches whatever listeners are registered
        // when the runnable runs, not those present when the event arrived.
        if (ThreadUtils.isMainThread()) {
            for (final AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationCreated(annotation);
            }
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationCreated(annotation);
                    }
                }
            });
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        // Updates follow the same direct-or-posted path, so an update posted from a worker thread
        // can reach listeners after a later event delivered directly on the main thread.
        if (ThreadUtils.isMainThread()) {
            for (final com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationUpdated(annotation);
            }
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationUpdated(annotation);
                    }
                }
            });
        }
    }

    @Override
    public void onAnnotationRemoved(@NonNull final Annotation annotation) {
        // Removal events take the same path; the parameter is final so that the posted runnable
        // can capture the annotation.
        if (ThreadUtils.isMainThread()) {
            for (final com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationRemoved(annotation);
            }
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationRemoved(annotation);
                    }
                }
            });
        }
    }

}
