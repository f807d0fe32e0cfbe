// Stand-in for the PDF SDK's AnnotationDefaultsPreviewProvider (not served): called members only.

package com.pspdfkit.annotations.defaults;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface AnnotationDefaultsPreviewProvider {
}
