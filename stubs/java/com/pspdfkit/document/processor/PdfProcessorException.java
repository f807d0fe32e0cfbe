// Stand-in for the PDF SDK's PdfProcessorException (not served): called members only.

package com.pspdfkit.document.processor;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class PdfProcessorException extends RuntimeException {

    public PdfProcessorException(java.lang.String a0) {
    }
    public PdfProcessorException() {
    }
}
