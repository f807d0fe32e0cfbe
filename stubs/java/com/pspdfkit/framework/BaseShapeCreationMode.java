// Stand-in for the PDF SDK's BaseShapeCreationMode (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class BaseShapeCreationMode {

    public BaseShapeCreationMode(com.pspdfkit.framework.AnnotationController a0) {
    }
    public BaseShapeCreationMode() {
    }

    public com.pspdfkit.framework.AnnotationProperties createProperties() { return null; }

    public com.pspdfkit.ui.special_mode.controller.AnnotationTool getAnnotationTool() { return null; }

    public AnnotationCreationType getAnnotationType() { return null; }

    public boolean isPropertiesChanged() { return false; }
}
