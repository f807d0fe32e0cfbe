// Stand-in for the PDF SDK's AnnotationProperty (not served): called members only.

package com.pspdfkit.annotations.defaults;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum AnnotationProperty {
    ANNOTATION_ALPHA, ANNOTATION_NOTE, BORDER_STYLE, COLOR, FILL_COLOR, LINE_ENDS, LINE_ENDS_FILL_COLOR, TEXT_SIZE, THICKNESS;
}
