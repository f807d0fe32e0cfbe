// Stand-in for the PDF SDK's ColorPickerInspectorView (not served): called members only.

package com.pspdfkit.ui.inspector.views;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ColorPickerInspectorView {

    public ColorPickerInspectorView(android.content.Context a0, java.lang.String a1, int[] a2, int a3, com.pspdfkit.ui.inspector.views.ColorPickerInspectorView.ColorPickerListener a4) {
    }
    public ColorPickerInspectorView() {
    }

    public void setId(int a0) {}

    public interface ColorPickerListener {
    }
}
