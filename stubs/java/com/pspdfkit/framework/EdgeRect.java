// Stand-in for the PDF SDK's EdgeRect (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class EdgeRect {
    public Object delta;
    public Object rect;

    public Object bottom() { return null; }

    public Object left() { return null; }

    public Object right() { return null; }

    public Object top() { return null; }
}
