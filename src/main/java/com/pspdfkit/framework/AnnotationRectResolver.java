/*
 * Declares the operations a page-annotation store offers beyond AnnotationProvider: adding,
 * removing, updating and looking up annotations, plus access to the native annotation and resource
 * managers. It also covers computing an annotation's rectangle from property data and lifecycle
 * calls for dirty state, invalidation and release. Implementations hold all behaviour; the
 * interface fixes only signatures and nullability.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.jni.NativeResourceManager;
import com.pspdfkit.framework.utilities.KeepAllowObfuscation;

import java.util.List;
import java.util.Set;

@KeepAllowObfuscation
public interface AnnotationRectResolver extends AnnotationProvider {
    /**
     * Null, so passing it to addAnnotationToPage supplies no page index, which the nullable
     * pageIndex parameter permits.
     */
    Integer UNSPECIFIED_PAGE_INDEX = null;

    void addAnnotation(@NonNull Annotation annotation);

    void addAnnotationToPage(@NonNull Annotation annotation, @Nullable Integer pageIndex);

    void removeAnnotation(@NonNull Annotation annotation);

    void updateAnnotation(@NonNull Annotation annotation);

    /**
     * The page index must be zero or greater, and callers must handle a null result.
     */
    @Nullable Annotation findAnnotation(@IntRange(from = 0) int pageIndex, @NonNull String annotationUuid);

    @NonNull NativeAnnotationManager getAnnotationManager();

    void prepareNativeState();

    /**
     * Both byte arrays are required and non-null, yet the returned rectangle may be null.
     */
    @Nullable RectF computeAnnotationRect(@NonNull NativeAnnotation nativeAnnotation, @NonNull byte[] propertiesData, @NonNull byte[] clearedPropertiesData);

    void release();

    boolean isDirty();

    void invalidate();

    @NonNull AppearanceStreamDocumentGenerator getAnnotationState();

    @NonNull NativeResourceManager getResourceManager();

    @NonNull List<Annotation> getAnnotationsByPage(@NonNull Set<Integer> pageIndexes);
}
