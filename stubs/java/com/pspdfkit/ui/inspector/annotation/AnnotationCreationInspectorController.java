// Stand-in for the PDF SDK's AnnotationCreationInspectorController (not served): called members only.

package com.pspdfkit.ui.inspector.annotation;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;

public interface AnnotationCreationInspectorController {

    void bindAnnotationCreationController(AnnotationCreationController controller);

    void unbindAnnotationCreationController();
}
