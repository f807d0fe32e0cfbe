// Stand-in for the PDF SDK's PushButtonFormField (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class PushButtonFormField extends FormField {

    public PushButtonFormField(int a0, com.pspdfkit.framework.jni.NativeFormField a1) {
    }
    public PushButtonFormField() {
    }
}
