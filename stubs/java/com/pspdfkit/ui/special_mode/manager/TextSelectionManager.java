// Stand-in for the PDF SDK's TextSelectionManager (not served): called members only.

package com.pspdfkit.ui.special_mode.manager;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface TextSelectionManager {

    public interface OnTextSelectionModeChangeListener {
        void onEnterTextSelectionMode(com.pspdfkit.ui.special_mode.controller.TextSelectionController controller);

        void onExitTextSelectionMode(com.pspdfkit.ui.special_mode.controller.TextSelectionController controller);
    }
}
