package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorCardsView;

import java.text.DateFormat;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * Implementation of NoteEditorCardItem for existing annotations.
 */
public final class AnnotationNoteCardItem implements com.pspdfkit.framework.NoteEditorCardItem {

    /**
     * Create a new AnnotationNoteCardItem from the given annotation.
     *
     * @param noteAnnotation Existing annotation.
     * @param reviewSummary  Optional review summary from the annotation.
     * @param editable       Whether the item is editable.
     */
    public AnnotationNoteCardItem(@NonNull Annotation noteAnnotation,
                           @Nullable AnnotationReviewSummary reviewSummary,
                           boolean editable) {
        // All values are copied from the annotation once, here. Later changes to the annotation do
        // not show in this item.
        this.objectNumber = noteAnnotation.getObjectNumber();
        this.subject = noteAnnotation.getSubject();
        this.creator = noteAnnotation.getCreator();
        // The date is formatted once, in the default locale, with a medium date part and a short
        // time part. Equality compares this formatted text, not the original date.
        this.createdDate = DateFormat
                .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(noteAnnotation.getCreatedDate());
        this.contents = noteAnnotation.getContents();
        this.color = noteAnnotation.getColor();
        this.type = noteAnnotation.getType();
        // Only note annotations have an icon name. For every other type, iconName stays null.
        if (noteAnnotation instanceof NoteAnnotation) {
            this.iconName = ((NoteAnnotation) noteAnnotation).getIconName();
        }
        this.reviewSummary = reviewSummary;
        this.editable = editable;
    }

    /**
     * Should the card be displayed as expanded.
     */
    private boolean expanded = false;

    /**
     * Object number of the represented annotation.
     */
    public final int objectNumber;

    /**
     * Annotation subject.
     */
    public final @Nullable String subject;

    /**
     * Name of the author of this annotation.
     */
    private final @Nullable String creator;

    /**
     * Formatted string for creation date of annotation.
     */
    private final @Nullable String createdDate;

    /**
     * Contents of an annotation.
     */
    public @Nullable String contents;

    /**
     * Contains all possible actions a user could do on this annotation.
     */
    public @NonNull Set<NoteEditorCardsView.ReplyOption> actions = EnumSet.noneOf(NoteEditorCardsView.ReplyOption.class);

    /**
     * Color of an annotation.
     */
    public @ColorInt int color;

    /**
     * Type of this annotation.
     */
    public final @NonNull AnnotationType type;

    /**
     * Icon name of this annotation, only valid for NOTE annotations.
     */
    public @Nullable String iconName = null;

    /**
     * The review summary of this annotation.
     */
    public @Nullable AnnotationReviewSummary reviewSummary;

    /**
     * Editable or not.
     */
    private final boolean editable;

    //region NoteEditorCardItem

    @Override
    public int getObjectNumber() {
        return objectNumber;
    }

    @Nullable
    @Override
    public String getCreator() {
        return creator;
    }

    @Nullable
    @Override
    public String getCreatedDate() {
        return createdDate;
    }

    @Nullable
    @Override
    public String getContents() {
        return contents;
    }

    @Override
    public void setContents(@Nullable String contents) {
        this.contents = contents;
    }

    @NonNull
    @Override
    public Set<NoteEditorCardsView.ReplyOption> getActions() {
        return actions;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getReviewSummary() {
        return reviewSummary;
    }

    @Override
    public boolean isRoot() {
        // An item built from an existing annotation is never the root. Only the empty placeholder
        // returns true.
        return false;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        // Equality covers every field, including the mutable ones: expanded, contents and actions.
        // Changing any of them changes equals and hashCode, so don't mutate an item while it is a
        // key in a hash-based collection.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnnotationNoteCardItem pairs = (AnnotationNoteCardItem) o;
        return objectNumber == pairs.objectNumber &&
                color == pairs.color &&
                expanded == pairs.expanded &&
                editable == pairs.editable &&
                Objects.equals(subject, pairs.subject) &&
                Objects.equals(creator, pairs.creator) &&
                Objects.equals(createdDate, pairs.createdDate) &&
                Objects.equals(contents, pairs.contents) &&
                Objects.equals(reviewSummary, pairs.reviewSummary) &&
                Objects.equals(actions, pairs.actions) &&
                type == pairs.type &&
                Objects.equals(iconName, pairs.iconName);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so the two stay consistent.
        return Objects.hash(objectNumber, subject, creator, createdDate, contents, reviewSummary, actions, color, type, iconName, expanded, editable);
    }
}
