// Stand-in for the PDF SDK's CheckBoxFormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class CheckBoxFormElement extends FormElement {

    public CheckBoxFormElement(com.pspdfkit.forms.CheckBoxFormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {
    }
    public CheckBoxFormElement() {
    }
}
