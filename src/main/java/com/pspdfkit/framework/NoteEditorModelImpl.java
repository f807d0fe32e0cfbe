/*
 * Backs the note editor with data from one edited annotation. It turns that annotation and its
 * flattened replies into card items and answers permission questions from the configuration and
 * the Analytics feature cache. It also writes card edits back to the annotations on the page.
 * Cards refer to annotations by object number, and each write first looks the annotation up on the
 * edited annotation's page, skipping cards whose annotation is not found. Created and deleted
 * replies are passed to annotationHistory.record, and edits in setAnnotations run between begin
 * and end on an AnnotationHandle. The card for the edited annotation is built once and then
 * reused.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class NoteEditorModelImpl implements NoteEditorContract.NoteEditorModel {

    /**
     * Six preset colors in picker order; Arrays.asList gives a fixed-size list, so callers of
     * getStyleBoxColors cannot add or remove entries.
     */
    @NonNull private final List<StyleBoxColor> colorOptions;

    @NonNull private final Annotation editedAnnotation;
    @NonNull final AnnotationRectResolver annotationProvider;
    @NonNull private final AnnotationCopyConfig annotationHistory;
    @NonNull private final PdfConfiguration pdfConfiguration;
    @NonNull private final AnnotationPreferencesManager annotationPreferences;
    /**
     * Set on the first getAnnotation call and kept for the model's life, so every caller shares
     * one card object, and the presenter's edits to it are what setAnnotation writes back.
     */
    @Nullable private AnnotationNoteCardItem cachedReply;
    /**
     * Shown by getColor when the annotation's own color is 0.
     */
    @ColorInt private final int defaultColor;

    /**
     * The context is used only to resolve colors in this constructor and is not stored.
     */
    public NoteEditorModelImpl(
        @NonNull Context context,
        @NonNull Annotation editedAnnotation,
        @NonNull PdfConfiguration pdfConfiguration,
        @NonNull AnnotationPreferencesManager annotationPreferences,
        @NonNull AnnotationRectResolver annotationProvider,
        @NonNull AnnotationCopyConfig annotationHistory) {
        AnnotationListUtils.checkNotNull(context, "context may not be null.");
        AnnotationListUtils.checkNotNull(editedAnnotation, "editedAnnotation may not be null.");
        AnnotationListUtils.checkNotNull(pdfConfiguration, "pdfConfiguration may not be null.");
        AnnotationListUtils.checkNotNull(annotationPreferences, "annotationPreferences may not be null.");
        AnnotationListUtils.checkNotNull(annotationProvider, "annotationProvider may not be null.");

        this.editedAnnotation = editedAnnotation;
        this.pdfConfiguration = pdfConfiguration;
        this.annotationPreferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        this.annotationHistory = annotationHistory;

        colorOptions = Arrays.asList(
            new StyleBoxColor(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_yellow),
                R.string.pspdf__color_yellow),
            new StyleBoxColor(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_orange),
                R.string.pspdf__color_orange),
            new StyleBoxColor(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_red),
                R.string.pspdf__color_red),
            new StyleBoxColor(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_pink),
                R.string.pspdf__color_pink),
            new StyleBoxColor(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_blue),
                R.string.pspdf__color_blue),
            new StyleBoxColor(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_green),
                R.string.pspdf__color_green)
        );

        defaultColor = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // True only when the feature cache allows editing this annotation's type and allows
        // annotation editing under this configuration; the presenter and toReplyState use it as
        // the edit permission.
        return Analytics.getReviewStore().isAnnotationTypeEditable(pdfConfiguration, editedAnnotation.getType()) &&
            Analytics.getReviewStore().isAnnotationEditingAllowed(pdfConfiguration);
    }

    @Override
    public boolean isReadOnly() {
        // Any reply-features setting other than ENABLED counts as read-only.
        return pdfConfiguration.getAnnotationReplyFeatures() != AnnotationReplyFeatures.ENABLED;
    }

    @Override
    public boolean isSaveEnabled() {
        // Needs the same permission as hasUnsavedChanges and is further limited to NOTE
        // annotations.
        return hasUnsavedChanges() && editedAnnotation.getType() == AnnotationType.NOTE;
    }

    @Override
    public boolean isReplyEnabled() {
        return Analytics.getReviewStore().isAnnotationReplyAllowed(pdfConfiguration);
    }

    @Override
    public boolean isStatusEditable() {
        // Comes from the sharing setting; the presenter uses it to decide whether cards offer
        // SHARE.
        return pdfConfiguration.isSharingNoteEditorContentEnabled();
    }

    @Override
    @NonNull
    public String getTitle() {
        // A null creator name becomes an empty string, so new replies and state changes get a
        // non-null creator.
        String title = annotationPreferences.getAnnotationCreator();
        return title == null ? "" : title;
    }

    @Override
    @NonNull
    public AnnotationNoteCardItem getAnnotation() {
        if (cachedReply == null) {
            cachedReply = toReplyState(editedAnnotation, false);
        }
        return cachedReply;
    }

    @Override
    public int getColor() {
        final int color = editedAnnotation.getColor();
        // A color value of 0 is treated as unset and replaced by defaultColor.
        return color == 0 ? defaultColor : color;
    }

    @Override
    @NonNull
    public Single<List<AnnotationNoteCardItem>> loadAnnotations() {
        // Each reply becomes a card with canDelete true, in the order the provider's list has; an
        // empty reply list gives an empty card list.
        return annotationProvider.getFlattenedAnnotationRepliesAsync(editedAnnotation)
            .map(new Function<List<Annotation>, List<AnnotationNoteCardItem>>() {
                @Override
                public List<AnnotationNoteCardItem> apply(List<Annotation> annotations) throws Exception {
                    List<AnnotationNoteCardItem> replies = new ArrayList<>(annotations.size());
                    for (final Annotation annotation : annotations) {
                        replies.add(toReplyState(annotation, true));
                    }
                    return replies;
                }
            });
    }

    @Override
    public List<NoteEditorContract.NoteEditorModel.StyleBoxColor> getStyleBoxColors() {
        return colorOptions;
    }

    @Override
    public void applyStateChange(@NonNull AnnotationNoteCardItem noteCard,
                                 @NonNull AnnotationStateChange stateChange) {
        // If the card's annotation is not on the page any more, nothing changes.
        Annotation annotation = findAnnotation(noteCard);
        if (annotation != null) {
            annotationProvider.appendAnnotationState(annotation, stateChange);
            // Recomputes reviewSummary on the card right after appending, so the view can show the
            // new state without reloading the replies.
            noteCard.reviewSummary = annotationProvider.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator());
        }
    }

    @NonNull
    @Override
    public AnnotationNoteCardItem createReply() {
        // Create a new empty annotation.
        Annotation annotation = new NoteAnnotation(editedAnnotation.getPageIndex(), editedAnnotation.getBoundingBox(), "", null);

        // The reply is linked, given the current creator name and stamped with the current time
        // before it is added, so the page and the history record receive the complete reply.
        annotation.setInReplyTo(editedAnnotation);
        annotation.setCreator(getTitle());
        annotation.setCreatedDate(Calendar.getInstance().getTime());

        // Add it to the page.
        annotationProvider.addAnnotationToPage(annotation);
        // Notify history service that this was created.
        annotationHistory.record(AnnotationConverter.toCreateChange(annotation));

        // canDelete is true here, as for loaded replies.
        return toReplyState(annotation, true);
    }

    @Override
    public void setAnnotation(@NonNull AnnotationNoteCardItem annotation) {
        setAnnotations(Collections.singletonList(annotation));
    }

    @Override
    public void setAnnotations(@NonNull List<AnnotationNoteCardItem> annotations) {
        // Cards whose annotation is not found are skipped without error.
        for (AnnotationNoteCardItem card : annotations) {
            Annotation annotation = findAnnotation(card);
            if (annotation != null) {
                final AnnotationHandle handle = AnnotationHandle.create(annotation, annotationHistory);
                // The three setters sit between begin and end on a handle tied to
                // annotationHistory, so the handle brackets exactly this edit.
                handle.begin();
                annotation.setContents(card.contents);
                annotation.setColor(card.color);
                if (annotation instanceof NoteAnnotation) {
                    ((NoteAnnotation) annotation).setIconName(card.iconName);
                }
                handle.end();
            }
        }

        // Runs once after the loop, also when the list is empty or no card matched.
        annotationProvider.prepareNativeState();
    }

    @Override
    public void removeAnnotation(@NonNull AnnotationNoteCardItem noteCard) {
        Annotation annotation = findAnnotation(noteCard);
        if (annotation != null) {
            annotationProvider.removeAnnotationFromPage(annotation);
            // Notify history service that this was deleted.
            annotationHistory.record(AnnotationConverter.toDeleteChange(annotation));
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void reset() {
        // Removal happens when the Single emits, which may be after reset returns, so a caller
        // such as onDeleteNoteRequested goes on without waiting for the replies to be gone; unlike
        // removeAnnotation, nothing is recorded in the history here.
        annotationProvider.getFlattenedAnnotationRepliesAsync(editedAnnotation)
            .subscribe(new Consumer<List<Annotation>>() {
                @Override
                public void accept(List<Annotation> replies) throws Exception {
                    for (final Annotation reply : replies) {
                        annotationProvider.removeAnnotationFromPage(reply);
                    }
                }
            });
    }

    /**
     * Editable only when editing is allowed, the reply is not FREETEXT, and canDelete and
     * read-only are not both true. Example: with editing allowed and reply features not ENABLED, a
     * loaded reply (canDelete true) gets false, while the edited annotation's own card (canDelete
     * false) gets true.
     */
    @NonNull
    AnnotationNoteCardItem toReplyState(@NonNull final Annotation reply,
                                        final boolean canDelete) {
        return new AnnotationNoteCardItem(
            reply,
            // The review summary is only included when replies are allowed.
            isReplyEnabled()
                ? annotationProvider.getReviewSummary(reply, annotationPreferences.getAnnotationCreator())
                : null,
            hasUnsavedChanges() && reply.getType() != AnnotationType.FREETEXT && !(canDelete && isReadOnly()));
    }

    @Nullable
    private Annotation findAnnotation(@NonNull AnnotationNoteCardItem card) {
        // Searches only the edited annotation's page by object number, which covers replies from
        // createReply because they copy that page index; null means no annotation with that number
        // is there.
        return annotationProvider.getAnnotation(editedAnnotation.getPageIndex(), card.objectNumber);
    }
}
