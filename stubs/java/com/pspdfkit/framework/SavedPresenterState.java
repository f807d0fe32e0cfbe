// Stand-in for the PDF SDK's SavedPresenterState (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SavedPresenterState {

    public SavedPresenterState(boolean a0) {
    }
    public SavedPresenterState() {
    }
}
