// Stand-in for the PDF SDK's AnnotationCreationModeController (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationCreationModeController {
    public Object annotationManager;
    public Object modeHandlers;

    public float getAlpha() { return 0f; }

    public int getColor() { return 0; }

    public android.content.Context getContext() { return null; }

    public Object getEditRecorder() { return null; }

    public int getFillColor() { return 0; }

    public Object getFragment() { return null; }

    public float getThickness() { return 0f; }

    public void prepareAnnotation(com.pspdfkit.annotations.FreeTextAnnotation a0) {}

    public void registerModeHandler(com.pspdfkit.framework.AnnotationCreationHandler a0) {}

    public void unregisterModeHandler(com.pspdfkit.framework.AnnotationCreationHandler a0) {}
}
