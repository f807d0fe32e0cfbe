// Stand-in for the PDF SDK's SignatureManager (not served): called members only.

package com.pspdfkit.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SignatureManager {

    public static Object getSigners() { return null; }
}
