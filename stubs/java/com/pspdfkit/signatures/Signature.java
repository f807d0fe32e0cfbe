// Stand-in for the PDF SDK's Signature (not served): called members only.

package com.pspdfkit.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class Signature {

    public Object getBiometricData() { return null; }

    public String getSignerIdentifier() { return null; }

    public InkAnnotation toInkAnnotation(com.pspdfkit.document.PdfDocument a0, int a1, android.graphics.RectF a2) { return null; }

    public static class InkAnnotation {
    }
}
