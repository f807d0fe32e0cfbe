// Stand-in for the PDF SDK's DefaultAnnotationEditingInspectorController (not served): called members only.

package com.pspdfkit.ui.inspector.annotation;

import android.content.Context;

import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

public class DefaultAnnotationEditingInspectorController implements AnnotationEditingInspectorController {

    private final PropertyInspectorCoordinatorLayout container;

    public DefaultAnnotationEditingInspectorController(Context context, PropertyInspectorCoordinatorLayout container) {
        this.container = container;
    }

    /**
     * Empty in this stub, so the given controller is ignored and no inspector is built; the SDK's
     * default controller binds to it and drives its property inspector from it.
     */
    @Override
    public void bindAnnotationEditingController(AnnotationEditingController controller) {
    }

    @Override
    public void unbindAnnotationEditingController() {
        container.removeAllViews();
    }
}
