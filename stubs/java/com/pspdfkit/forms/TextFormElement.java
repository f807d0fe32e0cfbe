// Stand-in for the PDF SDK's TextFormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class TextFormElement extends FormElement {

    public TextFormElement(com.pspdfkit.forms.TextFormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {
    }
    public TextFormElement() {
    }
}
