// Stand-in for the PDF SDK's ComboBoxFormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ComboBoxFormElement extends FormElement {

    public ComboBoxFormElement(com.pspdfkit.forms.ComboBoxFormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {
    }
    public ComboBoxFormElement() {
    }
}
