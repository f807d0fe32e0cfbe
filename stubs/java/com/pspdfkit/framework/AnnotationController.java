// Stand-in for the PDF SDK's AnnotationController (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationController {
    public Object annotationManager;

    public void attachHandler(com.pspdfkit.framework.NoneCreationMode a0) {}

    public void attachHandler(com.pspdfkit.framework.NoteCreationMode a0) {}

    public void attachHandler(com.pspdfkit.framework.TextMarkupCreationMode a0) {}

    public void detachHandler(com.pspdfkit.framework.NoneCreationMode a0) {}

    public void detachHandler(com.pspdfkit.framework.NoteCreationMode a0) {}

    public void detachHandler(com.pspdfkit.framework.TextMarkupCreationMode a0) {}

    public float getAlpha() { return 0f; }

    public int getColor() { return 0; }

    public android.content.Context getContext() { return null; }

    public Object getFragment() { return null; }

    public Object getUndoManager() { return null; }

    public void prepareNewAnnotation(com.pspdfkit.annotations.NoteAnnotation a0) {}

    public void prepareNewAnnotation(com.pspdfkit.annotations.TextMarkupAnnotation a0) {}
}
