// Stand-in for the PDF SDK's BorderStyle (not served): called members only.

package com.pspdfkit.annotations;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum BorderStyle {
    DASHED, NONE, SOLID;
}
