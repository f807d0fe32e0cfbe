// Stand-in for the PDF SDK's annotation provider API (not served): called members only.
package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

public interface AnnotationProvider {

    void removeAnnotationFromPage(@NonNull Annotation annotation);

    void addAnnotationToPage(@NonNull Annotation annotation);

    @android.support.annotation.Nullable
    Annotation getAnnotation(int pageIndex, int objectNumber);

    /** The replies to the annotation and the replies to those, in the order they were added. */
    @NonNull
    io.reactivex.Single<java.util.List<Annotation>> getFlattenedAnnotationRepliesAsync(@NonNull Annotation annotation);

    /** Records a review state that an author gave the annotation. */
    void appendAnnotationState(@NonNull Annotation annotation, @NonNull com.pspdfkit.annotations.note.AnnotationStateChange change);

    /** The review states given to the annotation, or null when it has none. */
    @android.support.annotation.Nullable
    com.pspdfkit.annotations.note.AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation, @android.support.annotation.Nullable String currentUser);

    interface OnAnnotationUpdatedListener {

        void onAnnotationCreated(@NonNull Annotation annotation);

        void onAnnotationUpdated(@NonNull Annotation annotation);

        void onAnnotationRemoved(@NonNull Annotation annotation);
    }
}
