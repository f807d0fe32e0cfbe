// Stand-in for the PDF SDK's RadioButtonFormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class RadioButtonFormElement extends FormElement {

    public RadioButtonFormElement(com.pspdfkit.forms.RadioButtonFormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {
    }
    public RadioButtonFormElement() {
    }
}
