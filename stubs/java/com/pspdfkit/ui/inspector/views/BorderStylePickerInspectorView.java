// Stand-in for the PDF SDK's BorderStylePickerInspectorView (not served): called members only.

package com.pspdfkit.ui.inspector.views;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class BorderStylePickerInspectorView {

    public BorderStylePickerInspectorView(android.content.Context a0, java.lang.String a1, java.util.List<com.pspdfkit.ui.inspector.views.BorderStylePreset> a2, com.pspdfkit.ui.inspector.views.BorderStylePreset a3, com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView.BorderStylePickerListener a4) {
    }
    public BorderStylePickerInspectorView() {
    }

    public void setId(int a0) {}

    public interface BorderStylePickerListener {
    }
}
