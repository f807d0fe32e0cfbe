// Stand-in for the PDF SDK's FormElement (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public abstract class FormElement {

    public Object getAnnotation() { return null; }

    public String getName() { return null; }

    public com.pspdfkit.annotations.AnnotationType getType() { return null; }

    public boolean isReadOnly() { return false; }

    public void setNextElement(com.pspdfkit.forms.FormElement a0) {}

    public void setPreviousElement(com.pspdfkit.forms.FormElement a0) {}
}
