// Stand-in for the PDF SDK's AnnotationDefaults (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationDefaults {
    public static AnnotationDefaults DEFAULT_LAYER_TYPES;

    public static boolean canUseLayer(com.pspdfkit.annotations.Annotation a0) { return false; }
}
