// Stand-in for the PDF SDK's SignatureFormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SignatureFormElement extends FormElement {

    public SignatureFormElement(com.pspdfkit.forms.SignatureFormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {
    }
    public SignatureFormElement() {
    }

    public WidgetAnnotation getAnnotation() { return null; }

    public Object getFormField() { return null; }

    public Object getSignatureInfo() { return null; }

    public boolean isSigned() { return false; }

    public static class WidgetAnnotation {
    }
}
