// Stand-in for the PDF SDK's FormObserver (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class FormObserver {
    public Object buttonFormFieldUpdatedListeners;
    public Object choiceFormFieldUpdatedListeners;
    public Object formFieldUpdatedListeners;
    public Object tabOrderUpdatedListeners;
    public Object textFormFieldUpdatedListeners;

    public FormObserver(com.pspdfkit.forms.FormProvider a0, com.pspdfkit.framework.DocumentReference a1) {
    }
    public FormObserver() {
    }

    public void formDidAddFormField(java.lang.Object a0, java.lang.Object a1, com.pspdfkit.framework.jni.NativeFormField a2) {}
}
