// Stand-in for the PDF SDK's SignaturePickerFragment (not served): called members only.

package com.pspdfkit.ui.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SignaturePickerFragment {

    public void setOnSignaturePickedListener(com.pspdfkit.framework.SignatureFormSigningHandler a0) {}

    public void setSignaturePickerOrientation(com.pspdfkit.configuration.forms.SignaturePickerOrientation a0) {}

    public void showSignaturePicker(android.support.v4.app.FragmentManager a0, java.lang.String a1) {}

    public interface OnSignaturePickedListener {
    }
}
