// Stand-in for the PDF SDK's PdfProcessorTask (not served): called members only.

package com.pspdfkit.document.processor;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface PdfProcessorTask {
}
