// Stand-in for the PDF SDK's FormField (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public abstract class FormField {
    public Object documentProviderIndex;
    public Object providerIndex;

    public List<Integer> getAnnotationObjectNumbers() { return null; }

    public String getFullyQualifiedName() { return null; }

    public Integer getNativeFormField() { return null; }

    public com.pspdfkit.annotations.AnnotationType getType() { return null; }

    public void setFormElements(java.util.List<com.pspdfkit.forms.FormElement> a0) {}
}
