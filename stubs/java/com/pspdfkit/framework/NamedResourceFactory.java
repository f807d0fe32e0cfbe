// Stand-in for the PDF SDK's NamedResourceFactory (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class NamedResourceFactory {

    public static com.pspdfkit.framework.AnnotationHandle create(java.lang.String a0) { return null; }
}
