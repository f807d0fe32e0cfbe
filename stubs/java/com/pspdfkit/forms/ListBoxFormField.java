// Stand-in for the PDF SDK's ListBoxFormField (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ListBoxFormField extends FormField {

    public ListBoxFormField(int a0, com.pspdfkit.framework.jni.NativeFormField a1) {
    }
    public ListBoxFormField() {
    }
}
