// Stand-in for the PDF SDK's annotation defaults API (not served): called members only.
package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

public interface AnnotationDefaultsFillColorProvider extends AnnotationDefaultsProvider {

    int getDefaultFillColor();

    @NonNull
    int[] getAvailableFillColors();
}
