// Stand-in for the PDF SDK's PdfProcessor (not served): called members only.

package com.pspdfkit.document.processor;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class PdfProcessor {

    public static Disposable processDocumentAsync(com.pspdfkit.document.processor.PdfProcessorTask a0, java.io.File a1) { return null; }

    public static class Disposable {

        public Object onBackpressureDrop() { return null; }
    }

    public static class ProcessorProgress {

        public ProcessorProgress(int a0, int a1) {
        }
        public ProcessorProgress() {
        }
    }
}
