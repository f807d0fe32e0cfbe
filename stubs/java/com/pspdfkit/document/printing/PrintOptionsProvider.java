// Stand-in for the PDF SDK's PrintOptionsProvider (not served): called members only.

package com.pspdfkit.document.printing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface PrintOptionsProvider {
}
