// Stand-in for the PDF SDK's GoToEmbeddedAction (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class GoToEmbeddedAction extends Action {

    public int getPageIndex() { return 0; }

    public String getPdfPath() { return null; }

    public boolean isNewWindow() { return false; }
}
