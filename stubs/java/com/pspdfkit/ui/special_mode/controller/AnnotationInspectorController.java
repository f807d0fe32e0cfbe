// Stand-in for the PDF SDK's AnnotationInspectorController (not served): called members only.

package com.pspdfkit.ui.special_mode.controller;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface AnnotationInspectorController {

    boolean hasAnnotationInspector();

    void toggleAnnotationInspector(boolean animate);
}
