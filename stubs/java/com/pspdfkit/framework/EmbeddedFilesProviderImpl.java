// Stand-in for the PDF SDK's EmbeddedFilesProviderImpl (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class EmbeddedFilesProviderImpl {

    public EmbeddedFilesProviderImpl(com.pspdfkit.framework.DocumentReference a0) {
    }
    public EmbeddedFilesProviderImpl() {
    }
}
