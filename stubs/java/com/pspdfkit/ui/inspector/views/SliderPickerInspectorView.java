// Stand-in for the PDF SDK's SliderPickerInspectorView (not served): called members only.

package com.pspdfkit.ui.inspector.views;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SliderPickerInspectorView {

    public SliderPickerInspectorView(android.content.Context a0, java.lang.String a1, java.lang.String a2, int a3, int a4, int a5, com.pspdfkit.ui.inspector.views.SliderPickerInspectorView.SliderPickerListener a6) {
    }
    public SliderPickerInspectorView() {
    }

    public void setId(int a0) {}

    public interface SliderPickerListener {
    }
}
