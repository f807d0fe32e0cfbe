// Stand-in for the PDF SDK's FormListeners (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class FormListeners {

    public interface OnButtonFormFieldUpdatedListener {
    }

    public interface OnChoiceFormFieldUpdatedListener {
    }

    public interface OnFormFieldUpdatedListener {
    }

    public interface OnFormTabOrderUpdatedListener {
    }

    public interface OnTextFormFieldUpdatedListener {
    }
}
