// Stand-in for the PDF SDK's AnnotationStateChange (not served): called members only.

package com.pspdfkit.annotations.note;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationStateChange {

    public AnnotationStateChange(java.lang.String a0, com.pspdfkit.annotations.note.AuthorState a1, java.util.Date a2) {
    }
    public AnnotationStateChange() {
    }
}
