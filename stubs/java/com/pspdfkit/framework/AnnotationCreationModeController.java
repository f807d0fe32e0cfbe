// Stand-in for the PDF SDK's AnnotationCreationModeController (not served): called members only.
// The creation-mode controller of the handlers that keep an annotation open while it is edited
// (free text); it knows every such handler so a tap can finish the others' annotations.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnnotationCreationModeController extends AnnotationController {

    @NonNull public final List<AnnotationToolModeHandler> modeHandlers = new CopyOnWriteArrayList<>();

    public AnnotationCreationModeController(@NonNull Context context, @NonNull PdfFragment fragment,
                                            @NonNull AnnotationManager annotationManager, @NonNull AnnotationCopyConfig undoManager) {
        super(context, fragment, annotationManager, undoManager);
    }

    public void registerModeHandler(@NonNull AnnotationToolModeHandler handler) {
        if (!modeHandlers.contains(handler)) {
            modeHandlers.add(handler);
        }
        attachHandler(handler);
    }

    public void unregisterModeHandler(@NonNull AnnotationToolModeHandler handler) {
        modeHandlers.remove(handler);
        detachHandler(handler);
    }
}
