// Stand-in for the PDF SDK's ImportDataAction (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ImportDataAction extends Action {

    public ImportDataAction(java.util.List<com.pspdfkit.annotations.actions.Action> a0) {
    }
    public ImportDataAction() {
    }
}
