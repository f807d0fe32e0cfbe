// Stand-in for the PDF SDK's DocumentPrintManager (not served): called members only.

package com.pspdfkit.document.printing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class DocumentPrintManager {

    public static Object get() { return null; }
}
