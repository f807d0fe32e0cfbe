// Stand-in for the PDF SDK's BorderStylePreset (not served): called members only.

package com.pspdfkit.ui.inspector.views;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class BorderStylePreset {

    public BorderStylePreset(com.pspdfkit.annotations.BorderStyle a0) {
    }

    public BorderStylePreset(com.pspdfkit.annotations.BorderStyle a0, java.util.List<java.lang.Integer> a1) {
    }
    public BorderStylePreset() {
    }

    public Object getBorderStyle() { return null; }

    public List<Integer> getDashArray() { return null; }
}
