// Stand-in for the PDF SDK's ValidationStatus (not served): called members only.

package com.pspdfkit.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum ValidationStatus {
    ERROR, VALID, WARNING;
}
