// Stand-in for the PDF SDK's AnnotationGroupView (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationGroupView extends android.widget.FrameLayout {

    public AnnotationGroupView(android.content.Context a0) {
        super(a0);
    }

    public AnnotationGroupView(android.content.Context a0, android.util.AttributeSet a1) {
        super(a0, a1);
    }

    public Object getAnnotations() { return null; }
}
