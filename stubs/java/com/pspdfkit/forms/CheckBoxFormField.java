// Stand-in for the PDF SDK's CheckBoxFormField (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class CheckBoxFormField extends FormField {

    public CheckBoxFormField(int a0, com.pspdfkit.framework.jni.NativeFormField a1) {
    }
    public CheckBoxFormField() {
    }
}
