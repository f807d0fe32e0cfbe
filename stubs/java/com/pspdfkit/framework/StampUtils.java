// Stand-in for the PDF SDK's stamp helpers (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;

public final class StampUtils {

    private StampUtils() {
    }

    public static int getStampColor(@NonNull StampAnnotation annotation) {
        return annotation.getColor();
    }
}
