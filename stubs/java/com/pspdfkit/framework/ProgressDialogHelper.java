// Stand-in for the PDF SDK's ProgressDialogHelper (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ProgressDialogHelper {

    public void dismiss() {}

    public Object show(android.content.Context context, Object message) { return null; }

    public void showError(android.content.Context context, int messageRes) {}
}
