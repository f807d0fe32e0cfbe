// Stand-in for the PDF SDK's AnnotationViewPool (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationViewPool {

    public boolean canObtain(com.pspdfkit.annotations.Annotation annotation) { return false; }

    public com.pspdfkit.framework.AnnotationContainer obtain(com.pspdfkit.annotations.Annotation annotation) { return null; }

    public void recycle(com.pspdfkit.framework.AnnotationContainer container) {}
}
