/*
 * A placeholder card with no backing annotation: object number 0, empty creator, date and
 * contents, no review summary, and it reports itself as root and editable. Its setters do nothing,
 * so text typed into it is not kept and it never reads as expanded.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorCardsView;

import java.util.HashSet;
import java.util.Set;

public final class EmptyNoteEditorCardItem implements NoteEditorCardItem {
    @Override
    public int getObjectNumber() {
        return 0;
    }

    @NonNull
    @Override
    public String getCreator() {
        return "";
    }

    @NonNull
    @Override
    public String getCreatedDate() {
        return "";
    }

    @NonNull
    @Override
    public String getContents() {
        return "";
    }

    @Override
    public void setContents(@Nullable String contents) {
    }

    @NonNull
    @Override
    public Set<NoteEditorCardsView.ReplyOption> getActions() {
        // A new empty set on each call, so options a caller adds are gone on the next call.
        return new HashSet<>();
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) {
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getReviewSummary() {
        return null;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
