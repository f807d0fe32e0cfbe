// Stand-in for the PDF SDK's PushButtonFormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class PushButtonFormElement extends FormElement {

    public PushButtonFormElement(com.pspdfkit.forms.PushButtonFormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {
    }
    public PushButtonFormElement() {
    }
}
