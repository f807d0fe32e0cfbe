// Stand-in for the PDF SDK's PrintOptions (not served): called members only.

package com.pspdfkit.document.printing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class PrintOptions {

    public Object getAnnotationProcessingMode() { return null; }

    public String getDocumentName() { return null; }

    public com.pspdfkit.document.processor.PdfProcessorTask getProcessorTask(com.pspdfkit.document.PdfDocument a0) { return null; }
}
