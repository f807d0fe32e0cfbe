// Stand-in for the PDF SDK's AnnotationEditingInspectorController (not served): called members only.

package com.pspdfkit.ui.inspector.annotation;

import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

public interface AnnotationEditingInspectorController {

    void bindAnnotationEditingController(AnnotationEditingController controller);

    void unbindAnnotationEditingController();
}
