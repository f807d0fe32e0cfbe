package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorCardsView;

import java.util.Set;

/**
 * Describes the values of a card displayed in the note editor.
 */
public interface NoteEditorCardItem {
    // region Fields

    /**
     * Object number of the annotation this item describes.
     */
    @IntRange(from = 0)
    int getObjectNumber();

    /**
     * Name of the author of this annotation.
     */
    @Nullable
    String getCreator();

    /**
     * Formatted string for creation date of annotation.
     */
    @Nullable
    String getCreatedDate();

    /**
     * Contents of an annotation.
     */
    @Nullable
    String getContents();

    /**
     * Contents of an annotation.
     */
    void setContents(@Nullable String contents);

    /**
     * Contains all possible actions a user could do on this annotation.
     */
    @NonNull
    Set<NoteEditorCardsView.ReplyOption> getActions();

    /**
     * Should the card be displayed as expanded.
     */
    boolean isExpanded();

    /**
     * Should the card be displayed as expanded.
     */
    void setExpanded(boolean isExpanded);

    /**
     * The review summary of this annotation.
     */
    @Nullable
    AnnotationReviewSummary getReviewSummary();

    /**
     * True only for the placeholder card. Items made from existing annotations return false.
     */
    boolean isRoot();

    /**
     * This is fixed per item when it is built. For annotations, it is passed in to the
     * constructor.
     */
    boolean isEditable();
}
