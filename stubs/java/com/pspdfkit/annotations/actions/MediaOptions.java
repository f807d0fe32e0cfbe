// Stand-in for the PDF SDK's MediaOptions (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum MediaOptions {
    AUTO_PLAY, CONTROLS_ENABLED, NO_FLAGS;
}
