// Stand-in for the PDF SDK's DocumentSharingIntentHelper (not served): called members only.

package com.pspdfkit.document.sharing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class DocumentSharingIntentHelper {

    public static Intent getShareTextIntent(java.lang.String a0) { return null; }

    public static class Intent {
    }
}
