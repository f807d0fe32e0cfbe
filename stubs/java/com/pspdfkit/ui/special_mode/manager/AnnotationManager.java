// Stand-in for the PDF SDK's AnnotationManager (not served): called members only.

package com.pspdfkit.ui.special_mode.manager;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface AnnotationManager {

    public interface OnAnnotationCreationModeChangeListener {

        void onChangeAnnotationCreationMode(com.pspdfkit.ui.special_mode.controller.AnnotationCreationController a0);

        void onEnterAnnotationCreationMode(com.pspdfkit.ui.special_mode.controller.AnnotationCreationController a0);

        void onExitAnnotationCreationMode(com.pspdfkit.ui.special_mode.controller.AnnotationCreationController a0);
    }

    public interface OnAnnotationCreationModeSettingsChangeListener {

        void attachToPage(PageModeView a0, com.pspdfkit.events.EventBus a1);

        boolean handleTouch(android.view.MotionEvent a0);

        void onAnnotationCreationModeSettingsChange(com.pspdfkit.ui.special_mode.controller.AnnotationCreationController a0);

        boolean onBackPressed();

        boolean onDispose();

        void onDraw(android.graphics.Canvas a0);

        boolean onSwitchAway();
    }

    public interface OnAnnotationDeselectedListener {

        void onAnnotationDeselected(com.pspdfkit.annotations.Annotation a0, boolean a1);
    }

    public interface OnAnnotationEditingModeChangeListener {

        void onChangeAnnotationEditingMode(com.pspdfkit.ui.special_mode.controller.AnnotationEditingController a0);

        void onEnterAnnotationEditingMode(com.pspdfkit.ui.special_mode.controller.AnnotationEditingController a0);

        void onExitAnnotationEditingMode(com.pspdfkit.ui.special_mode.controller.AnnotationEditingController a0);
    }

    public interface OnAnnotationSelectedListener {

        void onAnnotationSelected(com.pspdfkit.annotations.Annotation a0, boolean a1);

        boolean onPrepareAnnotationSelection(com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController a0, com.pspdfkit.annotations.Annotation a1, boolean a2);
    }

    public interface OnAnnotationUpdatedListener {

        void onAnnotationUpdated(com.pspdfkit.annotations.Annotation a0);
    }
}
