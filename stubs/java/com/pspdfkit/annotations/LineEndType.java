// Stand-in for the PDF SDK's LineEndType (not served): called members only.

package com.pspdfkit.annotations;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum LineEndType {
    BUTT, CIRCLE, CLOSED_ARROW, DIAMOND, NONE, OPEN_ARROW, REVERSE_CLOSED_ARROW, REVERSE_OPEN_ARROW, SLASH, SQUARE;
}
