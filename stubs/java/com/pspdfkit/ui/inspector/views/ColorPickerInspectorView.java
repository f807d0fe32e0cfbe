// Stand-in for the PDF SDK's ColorPickerInspectorView (not served): called members only.

package com.pspdfkit.ui.inspector.views;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ColorPickerInspectorView {

    public interface ColorPickerListener {
    }
}
