// Stand-in for the PDF SDK's AnnotationCopyConfig (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationCopyConfig {

    public void record(java.lang.Object edit) {}

    public void recordEdit(java.lang.Object edit) {}
}
