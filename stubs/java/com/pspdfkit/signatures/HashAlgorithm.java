// Stand-in for the PDF SDK's HashAlgorithm (not served): called members only.

package com.pspdfkit.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum HashAlgorithm {
    DEFAULT;
}
