// Stand-in for the PDF SDK's ReplaceCancelClickListener (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ReplaceCancelClickListener {

    public ReplaceCancelClickListener(com.pspdfkit.framework.ReplaceFileDialog.Listener a0) {
    }
    public ReplaceCancelClickListener() {
    }
}
