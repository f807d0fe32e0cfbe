// Stand-in for the PDF SDK's FormManager (not served): called members only.

package com.pspdfkit.ui.special_mode.manager;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface FormManager {

    public interface OnFormElementClickedListener {
        /** True when the click was handled. */
        boolean onFormElementClicked(@android.support.annotation.NonNull com.pspdfkit.forms.FormElement formElement);
    }

    public interface OnFormElementEditingModeChangeListener {
    }
}
