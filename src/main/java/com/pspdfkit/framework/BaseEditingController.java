/*
 * Holds the context, mode controller and action history shared by editing controllers, and
 * forwards exitActiveMode to the mode controller.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class BaseEditingController {
    @NonNull
    protected Context context;
    @NonNull
    protected AnnotationModeController modeController;
    @NonNull
    protected AnnotationCopyConfig actionHistory;

    /**
     * Package-private, so only classes in this package can call it as super.
     */
    BaseEditingController(@NonNull Context context, @NonNull AnnotationModeController controller, @NonNull final AnnotationCopyConfig actionHistory) {

        this.context = context;
        this.modeController = controller;
        this.actionHistory = actionHistory;
    }

    public void exitActiveMode() {
        modeController.exitCurrentlyActiveMode();
    }

    @NonNull
    public final AnnotationCopyConfig getActionHistory() {
        return actionHistory;
    }
}
