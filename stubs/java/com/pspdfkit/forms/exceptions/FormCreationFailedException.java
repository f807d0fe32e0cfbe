// Stand-in for the PDF SDK's FormCreationFailedException (not served): called members only.

package com.pspdfkit.forms.exceptions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class FormCreationFailedException extends RuntimeException {

    /**
     * The message is dropped, unlike the SDK's exception, which keeps it.
     */
    public FormCreationFailedException(java.lang.String message) {
    }
    public FormCreationFailedException() {
    }
}
