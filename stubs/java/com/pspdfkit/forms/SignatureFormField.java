// Stand-in for the PDF SDK's SignatureFormField (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SignatureFormField extends FormField {

    public SignatureFormField(com.pspdfkit.framework.DocumentReference a0, int a1, com.pspdfkit.framework.jni.NativeFormField a2) {
    }
    public SignatureFormField() {
    }
}
