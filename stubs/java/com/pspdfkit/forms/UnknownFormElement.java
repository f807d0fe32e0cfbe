// Stand-in for the PDF SDK's UnknownFormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class UnknownFormElement extends FormElement {

    public UnknownFormElement(com.pspdfkit.forms.FormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {
    }
    public UnknownFormElement() {
    }
}
