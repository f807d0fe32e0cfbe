// Stand-in for the PDF SDK's BaseCreationMode (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class BaseCreationMode {

    public BaseCreationMode(com.pspdfkit.framework.AnnotationController a0) {
    }
    public BaseCreationMode() {
    }

    public BaseShape createProperties() { return null; }

    public com.pspdfkit.ui.special_mode.controller.AnnotationTool getAnnotationTool() { return null; }

    public AnnotationCreationType getAnnotationType() { return null; }
}
