// Stand-in for the PDF SDK's AnnotationHandle (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationHandle {

    public void begin() {}

    public void end() {}

    public void start() {}

    public static com.pspdfkit.framework.AnnotationHandle create(com.pspdfkit.annotations.Annotation annotation, com.pspdfkit.framework.AnnotationCopyConfig copyConfig) { return null; }

    public void stop() {}
}
