// Stand-in for the PDF SDK's SignatureInfoDialog (not served): called members only.

package com.pspdfkit.ui.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SignatureInfoDialog {

    public static void show(android.support.v4.app.FragmentManager fragmentManager, java.lang.Object signatureInfo) {}
}
