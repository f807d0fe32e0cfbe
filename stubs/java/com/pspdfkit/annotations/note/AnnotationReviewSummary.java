// Stand-in for the PDF SDK's AnnotationReviewSummary (not served): called members only.
package com.pspdfkit.annotations.note;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The latest review state of each author of an annotation, and the current user's. */
public class AnnotationReviewSummary {
    @NonNull private final Map<String, AuthorState> latestStates = new LinkedHashMap<>();
    @Nullable private final AuthorState currentUserState;

    public AnnotationReviewSummary(@NonNull List<AnnotationStateChange> changes, @Nullable String currentUser) {
        for (AnnotationStateChange change : changes) {
            latestStates.put(change.getAuthor(), change.getAuthorState());
        }
        currentUserState = currentUser == null ? null : latestStates.get(currentUser);
    }
}
