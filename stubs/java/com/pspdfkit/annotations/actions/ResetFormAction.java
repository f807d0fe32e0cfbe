// Stand-in for the PDF SDK's ResetFormAction (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ResetFormAction extends Action {

    public ResetFormAction(java.util.List<java.lang.String> a0, boolean a1, java.util.List<com.pspdfkit.annotations.actions.Action> a2) {
    }
    public ResetFormAction() {
    }
}
