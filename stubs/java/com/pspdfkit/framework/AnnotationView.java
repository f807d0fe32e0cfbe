// Stand-in for the PDF SDK's annotation view contract (not served): called members only.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationView<T extends Annotation> {

    T getAnnotation();

    void setAnnotation(@NonNull T annotation);

    @NonNull
    View asView();

    void refresh();

    void syncLayout();

    boolean isEditing();

    boolean applyPendingMatrix();

    void resetTransform();

    void setChangeListener(@NonNull ChangeListener<T> listener);

    void setTransform(@NonNull Matrix matrix, float scale);

    boolean passThrough(boolean visible);

    boolean isResizable();

    int getApproximateMemoryUsage();

    void recycle();

    interface ChangeListener<T extends Annotation> {
        void onChange(@NonNull AnnotationView<T> annotationView);
    }
}
