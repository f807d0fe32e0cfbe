// Stand-in for the PDF SDK's LineEndTypePickerInspectorView (not served): called members only.

package com.pspdfkit.ui.inspector.views;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class LineEndTypePickerInspectorView {

    public LineEndTypePickerInspectorView(android.content.Context a0, java.lang.String a1, java.util.List<com.pspdfkit.annotations.LineEndType> a2, com.pspdfkit.annotations.LineEndType a3, boolean a4, com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView.LineEndTypePickerListener a5) {
    }
    public LineEndTypePickerInspectorView() {
    }

    public void setId(Object a0) {}

    public interface LineEndTypePickerListener {
    }
}
