/*
 * Drives the note editor screen from user events: it reads and writes through the model and
 * updates the view when one is attached. While no view is attached, the handlers skip view work,
 * but the model writes in onReplyStatusChanged, onIconSelected, onOptionSelected and
 * onDeleteNoteRequested still run. applyColor derives toolbar, navigation, status bar and a
 * readable foreground color from one color. getAllowedActions decides which reply options a card
 * offers, both for replies created here and for loaded replies in RepliesLoadedConsumer.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.annotations.note.AuthorState;

import com.pspdfkit.framework.NoteEditorContract.BackPressHandler;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorCardsView;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorModel;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorModel.StyleBoxColor;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorScreen;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorScreen.ToolbarAction;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public final class NoteEditorPresenterImpl implements NoteEditorContract.NoteEditorPresenter {

    @NonNull public final NoteEditorModel model;

    /**
     * Public and never assigned in this class; null means detached, and each handler checks it
     * before touching the screen.
     */
    @Nullable public NoteEditorScreen view;

    /**
     * Set to true when a delete starts and not reset anywhere in this class.
     */
    public boolean isDeleting = false;

    public NoteEditorPresenterImpl(@NonNull NoteEditorModel model) {
        this.model = model;
    }

    /**
     * Compares exact ARGB values, so a color that differs from a preset only in alpha does not
     * match; a color not among the model's options gets a new option whose label resource is 0.
     */
    @NonNull
    public StyleBoxColor findColorOption(@ColorInt final int color) {
        for (StyleBoxColor colorOption : model.getStyleBoxColors()) {
            if (colorOption.color == color) {
                return colorOption;
            }
        }
        return new StyleBoxColor(color, 0);
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public void applyColor(@ColorInt int color, boolean animate) {
        if (view != null) {
            // The toolbar uses the color lightened by 0.2, while navigation and status bar use it
            // unchanged.
            view.setToolbarColor(ThemeColorUtils.lightenColor(color, 0.2f), animate);
            view.setNavigationColor(color, animate);
            // The foreground contrast is computed against the fully opaque color.
            final int opaqueColor = Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color));


            // Apply high contrast foreground.
            final int textColor = ThemeColorUtils.pickHigherContrast(Color.BLACK, Color.WHITE, opaqueColor);
            final int alpha = ColorUtils.calculateMinimumAlpha(textColor, opaqueColor, 7.f /* optimal contrast ratio for AAA */);

            // calculateMinimumAlpha returns -1 when even full opacity cannot reach the 7:1 ratio,
            // and then the opaque text color is used. Example: on opaque white, black wins and
            // reaches 7:1 below full opacity, so the foreground becomes a translucent black.
            view.setToolbarForegroundColor(alpha >= 0
                ? ColorUtils.setAlphaComponent(textColor, alpha)
                : textColor);
            view.setStatusBarColor(color);
        }
    }

    @NonNull
    public BackPressHandler getPresenterState() {
        // Only valid while a view is attached; the saved state records just whether the view is
        // editing.
        if (view == null) {
            throw new IllegalStateException("Trying to fetch the presenter state while not subscribed to the view.");
        }

        return new SavedPresenterState(view.isEditing());
    }

    @Override
    public void onAddReplyRequested() {
        if (isViewAttached()) {
            view.showNoteEditor();
        }
    }

    @Override
    public void onColorPicked(@NonNull @ToolbarAction final int action) {
        // Only the DELETE toolbar action hides the editor; other actions do nothing here.
        if (action == ToolbarAction.DELETE && isViewAttached()) {
            view.hideNoteEditor();
        }
    }

    @Override
    public void onDeleteNoteRequested() {
        AnnotationNoteCardItem noteCard = model.getAnnotation();
        // FREETEXT annotations are left untouched, with no reset and no view update.
        if (noteCard.type != AnnotationType.FREETEXT) {
            isDeleting = true;
            // Remove all replies first.
            model.reset();
            // A NOTE is removed from the page; any other type keeps its annotation and only has
            // its contents cleared and written back.
            if (noteCard.type == AnnotationType.NOTE) {
                model.removeAnnotation(noteCard);
            } else {
                noteCard.contents = null;
                model.setAnnotation(noteCard);
            }
            if (isViewAttached()) {
                view.showNoteEditor();
            }
        }
    }

    @Override
    public void onStyleBoxClicked() {
        if (isViewAttached()) {
            if (!view.isEditing() /*we must not refresh the cards while the keyboard is showing*/) {
                view.hideStatusPicker();
                view.refreshCards();
            }
            // The keyboard is dismissed whether or not the cards were refreshed.
            view.dismissKeyboard();
        }
    }

    @Override
    public void onReplyStatusChanged(@NonNull final NoteEditorCardItem reply, @NonNull final NoteEditorCardsView.ReplyStatus updatedStatus) {
        // Stays null for any status outside the five cases, and the state change is then applied
        // with null.
        AuthorState state = null;

        switch (updatedStatus) {
            case NONE:
                state = AuthorState.NONE;
                break;
            case ACCEPTED:
                state = AuthorState.ACCEPTED;
                break;
            case REJECTED:
                state = AuthorState.REJECTED;
                break;
            case CANCELLED:
                state = AuthorState.CANCELLED;
                break;
            case COMPLETED:
                state = AuthorState.COMPLETED;
                break;
            default:
                break;
        }

        // The cast requires every card reaching here to be an AnnotationNoteCardItem; the change
        // carries the current creator name and the current time.
        model.applyStateChange(
            (AnnotationNoteCardItem) reply,
            new AnnotationStateChange(model.getTitle(), state, Calendar.getInstance().getTime()));

        // The model is updated even while detached; only the card refresh needs a view.
        if (view != null) {
            view.updateCardItem(reply);
        }
    }

    @Override
    public void onIconSelected(@NonNull final StyleBoxModel.StyleBoxIcon icon) {
        if (isViewAttached()) {
            view.setStyleBoxSelectedIcon(icon.getName());
            view.setStyleBoxText(AnnotationUtils.getNoteIconStringResource(icon.getName()));
            view.refreshCards();
            view.hideStatusPicker();
        }
        // Save note with updated icon.
        AnnotationNoteCardItem noteCard = model.getAnnotation();
        // Mutates the shared card from model.getAnnotation, so the new icon name is visible
        // wherever that card is held, then writes it back.
        noteCard.iconName = icon.getName();
        model.setAnnotation(noteCard);
    }

    @Override
    public void onColorSelected(@NonNull final StyleBoxColor color) {

        // Unlike onIconSelected, the color is saved only while a view is attached.
        if (isViewAttached()) {
            view.refreshCards();
            view.hideStatusPicker();
            // Now update the StyleBox to contain the new color.
            view.setStyleBoxSelectedColor(color);
            applyColor(color.color, true);
            // Save note with updated color.
            AnnotationNoteCardItem noteCard = model.getAnnotation();
            noteCard.color = color.color;
            model.setAnnotation(noteCard);
        }
    }

    @Override
    public void onItemClicked(@NonNull NoteEditorCardItem card) {
        // The expanded flag changes even when detached; only the redraw needs a view.
        card.setExpanded(!card.isExpanded());
        if (isViewAttached()) {
            view.updateCardItem(card);
        }
    }

    @Override
    public void onOptionSelected(@NonNull final NoteEditorCardItem card, @NonNull final NoteEditorCardsView.ReplyOption action) {
        if (action == NoteEditorCardsView.ReplyOption.DELETE) {
            // The annotation is removed and recorded in the model whether or not a view is
            // attached.
            model.removeAnnotation((AnnotationNoteCardItem) card);

            if (view != null) {
                view.removeCardItem(card);
            }
        } else if (action == NoteEditorCardsView.ReplyOption.SHARE) {
            if (view != null) {
                String content = card.getContents();
                // Null contents are shown as an empty string.
                view.showMessage(content == null ? "" : content);
            }
        } else if (action == NoteEditorCardsView.ReplyOption.SET_STATUS) {
            if (view != null) {
                view.scrollToCardItem(card);
            }
        }
    }

    @Override
    public void onItemFocused() {
        if (isViewAttached()) {
            // Creating the reply adds it to the page and records it in the history, and this
            // happens only while attached; the card gets the actions allowed at this moment.
            final AnnotationNoteCardItem reply = model.createReply();
            reply.actions = getAllowedActions();

            view.setCardItemExpanded(reply, true);
        }
    }

    /**
     * SHARE depends only on isStatusEditable; DELETE and SET_STATUS also need edit permission,
     * replies allowed and not read-only. Example: sharing on, editing and replies allowed, reply
     * features not ENABLED gives just SHARE. A new set is built on each call.
     */
    Set<NoteEditorCardsView.ReplyOption> getAllowedActions() {
        Set<NoteEditorCardsView.ReplyOption> allowedActions = new HashSet<>();
        if (model.isStatusEditable()) {
            allowedActions.add(NoteEditorCardsView.ReplyOption.SHARE);
        }
        if (model.hasUnsavedChanges() && model.isReplyEnabled() && !model.isReadOnly()) {
            allowedActions.add(NoteEditorCardsView.ReplyOption.DELETE);
            allowedActions.add(NoteEditorCardsView.ReplyOption.SET_STATUS);
        }
        return allowedActions;
    }
}
