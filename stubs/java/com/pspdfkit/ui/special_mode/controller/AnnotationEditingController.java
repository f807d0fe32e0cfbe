// Stand-in for the PDF SDK's AnnotationEditingController (not served): called members only.

package com.pspdfkit.ui.special_mode.controller;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface AnnotationEditingController {

    void bindAnnotationInspectorController(com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController controller);

    void deleteCurrentlySelectedAnnotation();

    com.pspdfkit.ui.special_mode.manager.AnnotationManager getAnnotationManager();

    com.pspdfkit.configuration.PdfConfiguration getConfiguration();

    com.pspdfkit.annotations.Annotation getCurrentlySelectedAnnotation();

    com.pspdfkit.ui.PdfFragment getFragment();

    void saveCurrentlySelectedAnnotation();

    boolean shouldDisplayPicker();

    void startRecording();

    void stopRecording();

    void toggleAnnotationInspector();

    void unbindAnnotationInspectorController();
}
