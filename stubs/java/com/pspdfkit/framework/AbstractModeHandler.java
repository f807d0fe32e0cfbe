// Stand-in for the PDF SDK's AbstractModeHandler (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AbstractModeHandler {

    public AbstractModeHandler(com.pspdfkit.framework.AnnotationCreationModeController a0) {
    }
    public AbstractModeHandler() {
    }

    public com.pspdfkit.ui.special_mode.controller.AnnotationTool getAnnotationTool() { return null; }

    public AnnotationCreationType getAnnotationType() { return null; }

    public String getFragmentTag() { return null; }

    public void handleUri(android.net.Uri a0) {}

    public void openImageGallery() {}
}
