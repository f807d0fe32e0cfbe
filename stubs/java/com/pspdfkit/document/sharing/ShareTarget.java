// Stand-in for the PDF SDK's ShareTarget (not served): called members only.

package com.pspdfkit.document.sharing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ShareTarget {

    public String getPackageName() { return null; }

    public com.pspdfkit.document.sharing.ShareAction getShareAction() { return null; }
}
