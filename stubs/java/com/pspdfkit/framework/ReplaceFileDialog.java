// Stand-in for the PDF SDK's ReplaceFileDialog (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ReplaceFileDialog {

    public interface Listener {

        void onReplaceCancelled();

        void onReplaceConfirmed();
    }
}
