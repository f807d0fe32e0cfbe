// Stand-in for the PDF SDK's BiometricSignatureData (not served): called members only.

package com.pspdfkit.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class BiometricSignatureData {
    public Object InputMethod;

    public Object getInputMethod() { return null; }

    public Object getPressurePoints() { return null; }

    public Object getTimePoints() { return null; }

    public Object getTouchRadius() { return null; }

    public static class Builder {

        public com.pspdfkit.signatures.BiometricSignatureData build() { return null; }

        public void setPressurePoints(java.util.List<java.lang.Float> a0) {}

        public void setTimePoints(java.util.List<java.lang.Long> a0) {}

        public void setTouchRadius(float a0) {}
    }
}
