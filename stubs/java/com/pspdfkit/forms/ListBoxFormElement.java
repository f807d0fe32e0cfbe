// Stand-in for the PDF SDK's ListBoxFormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ListBoxFormElement extends FormElement {

    public ListBoxFormElement(com.pspdfkit.forms.ListBoxFormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {
    }
    public ListBoxFormElement() {
    }
}
