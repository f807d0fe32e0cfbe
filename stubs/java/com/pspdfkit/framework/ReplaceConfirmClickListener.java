// Stand-in for the PDF SDK's ReplaceConfirmClickListener (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ReplaceConfirmClickListener {

    public ReplaceConfirmClickListener(com.pspdfkit.framework.ReplaceFileDialog.Listener a0) {
    }
    public ReplaceConfirmClickListener() {
    }
}
