// Stand-in for the PDF SDK's annotation provider API (not served): called members only.
package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

public interface AnnotationProvider {

    void removeAnnotationFromPage(@NonNull Annotation annotation);

    interface OnAnnotationUpdatedListener {

        void onAnnotationCreated(@NonNull Annotation annotation);

        void onAnnotationUpdated(@NonNull Annotation annotation);

        void onAnnotationRemoved(@NonNull Annotation annotation);
    }
}
