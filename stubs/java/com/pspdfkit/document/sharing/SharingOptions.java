// Stand-in for the PDF SDK's SharingOptions (not served): called members only.

package com.pspdfkit.document.sharing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SharingOptions {
}
