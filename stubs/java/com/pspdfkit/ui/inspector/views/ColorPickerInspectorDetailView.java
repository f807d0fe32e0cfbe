// Stand-in for the PDF SDK's ColorPickerInspectorDetailView (not served): called members only.

package com.pspdfkit.ui.inspector.views;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ColorPickerInspectorDetailView {

    public ColorPickerInspectorDetailView(android.content.Context a0, int[] a1, int a2, boolean a3) {
    }
    public ColorPickerInspectorDetailView() {
    }

    public void setId(int a0) {}

    public void setOnColorPickedListener(com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView.ColorPickerListener a0) {}

    public interface ColorPickerListener {
    }
}
