// Stand-in for the PDF SDK's RadioButtonFormField (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class RadioButtonFormField extends FormField {

    public RadioButtonFormField(int a0, com.pspdfkit.framework.jni.NativeFormField a1) {
    }
    public RadioButtonFormField() {
    }
}
