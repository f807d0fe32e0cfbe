// Stand-in for the PDF SDK's AnnotationStateChange (not served): called members only.
package com.pspdfkit.annotations.note;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

/** A review state that an author gave an annotation at a time. */
public class AnnotationStateChange {
    @Nullable private final String author;
    @NonNull private final AuthorState authorState;
    @NonNull private final Date creationDate;

    public AnnotationStateChange(@Nullable String author, @NonNull AuthorState authorState, @NonNull Date creationDate) {
        this.author = author;
        this.authorState = authorState;
        this.creationDate = creationDate;
    }

    @Nullable
    public String getAuthor() {
        return author;
    }

    @NonNull
    public AuthorState getAuthorState() {
        return authorState;
    }
}
