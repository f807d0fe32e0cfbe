// Stand-in for the PDF SDK's DefaultAnnotationCreationInspectorController (not served): called members only.

package com.pspdfkit.ui.inspector.annotation;

import android.content.Context;

import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;

public class DefaultAnnotationCreationInspectorController implements AnnotationCreationInspectorController {

    private final PropertyInspectorCoordinatorLayout container;

    public DefaultAnnotationCreationInspectorController(Context context, PropertyInspectorCoordinatorLayout container) {
        this.container = container;
    }

    /**
     * Empty in this stub, so the given controller is ignored and no inspector is built; the SDK's
     * default controller binds to it and drives its property inspector from it.
     */
    @Override
    public void bindAnnotationCreationController(AnnotationCreationController controller) {
    }

    @Override
    public void unbindAnnotationCreationController() {
        container.removeAllViews();
    }
}
