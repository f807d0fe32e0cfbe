// Stand-in for the PDF SDK's AnnotationDefaultsFillColorProvider (not served): called members only.

package com.pspdfkit.annotations.defaults;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface AnnotationDefaultsFillColorProvider {

    int[] getAvailableFillColors();
}
