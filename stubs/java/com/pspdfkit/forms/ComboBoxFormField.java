// Stand-in for the PDF SDK's ComboBoxFormField (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ComboBoxFormField extends FormField {

    public ComboBoxFormField(int a0, com.pspdfkit.framework.jni.NativeFormField a1) {
    }
    public ComboBoxFormField() {
    }
}
