// Stand-in for the PDF SDK's GoToAction (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class GoToAction extends Action {

    public GoToAction(int a0, java.util.List<com.pspdfkit.annotations.actions.Action> a1) {
    }
    public GoToAction() {
    }

    public int getPageIndex() { return 0; }
}
