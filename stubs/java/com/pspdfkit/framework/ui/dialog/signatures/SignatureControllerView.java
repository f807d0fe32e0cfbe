// Stand-in for the PDF SDK's SignatureControllerView (not served): called members only.

package com.pspdfkit.framework.ui.dialog.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SignatureControllerView {
}
