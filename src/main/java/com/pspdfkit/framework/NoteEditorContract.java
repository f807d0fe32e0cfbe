package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AnnotationStateChange;

import io.reactivex.Single;

import java.util.List;
import java.util.Objects;

/**
 * Holds the interfaces that tie together the note editor's view, model, presenter and screen.
 */
public interface NoteEditorContract {

    /**
     * Defines a View capable of displaying card items for each of the notes.
     */
    interface NoteEditorCardsView {
        /**
         * Sets the items for this view.
         *
         * @param items NoteEditorCardItems available in this view.
         */
        void setCardItems(@NonNull List<NoteEditorCardItem> items, boolean editable);

        /**
         * Updates the value of this item
         *
         * @param item The item to be updated.
         */
        void updateCardItem(@NonNull NoteEditorCardItem item);

        /**
         * Removes this item.
         *
         * @param item The item to be removed.
         */
        void removeCardItem(@NonNull NoteEditorCardItem item);

        /**
         * Sets whether the given item is expanded.
         */
        void setCardItemExpanded(@NonNull NoteEditorCardItem item, boolean expanded);

        /**
         * Returns the card items of this view.
         */
        @NonNull
        List<NoteEditorCardItem> getNoteEditorCardItems();

        /**
         * If true the add new reply box is displayed below the card items.
         */
        void setAddNewReplyBoxDisplayed(boolean addNewReplyDisplayed);

        /**
         * If true the styleBox is displayed below the card items.
         */
        void setStyleBoxDisplayed(boolean styleBoxDisplayed);

        /**
         * If true the styleBoxDetails are displayed below the card items.
         */
        void setStyleBoxExpanded(boolean styleBoxExpanded);

        /**
         * Set the colors for the StyleBox color picker.
         *
         * @param colors The available color options.
         */
        void setStyleBoxPickerColors(@NonNull List<NoteEditorModel.StyleBoxColor> colors);

        /**
         * Set the color for the current styleBox.
         *
         * @param selectedColor The selected color.
         */
        void setStyleBoxSelectedColor(@NonNull NoteEditorModel.StyleBoxColor selectedColor);

        /**
         * Set the icon for the current StyleBox.
         *
         * @param selectedIcon The selected icon.
         */
        void setStyleBoxSelectedIcon(@Nullable String selectedIcon);

        /**
         * Set the StyleBox text for the given res String.
         *
         * @param text Resource for the text string.
         */
        void setStyleBoxText(@StringRes int text);

        /**
         * Whether the editor is currently editing.
         */
        boolean isEditing();

        /**
         * Close the keyboard currently shown.
         */
        void dismissKeyboard();

        /**
         * Status possible on Note items
         */
        enum ReplyStatus {
            /**
             * Each status pairs an icon with a title string. NONE stands for clearing the status.
             */
            ACCEPTED(R.drawable.pspdf__ic_status_accepted, R.string.pspdf__reply_status_accepted),
            REJECTED(R.drawable.pspdf__ic_status_rejected, R.string.pspdf__reply_status_rejected),
            CANCELLED(R.drawable.pspdf__ic_status_cancelled, R.string.pspdf__reply_status_cancelled),
            COMPLETED(R.drawable.pspdf__ic_status_completed, R.string.pspdf__reply_status_completed),
            NONE(R.drawable.pspdf__ic_status_clear, R.string.pspdf__reply_status_none);

            @DrawableRes
            public final int iconRes;
            @StringRes
            public final int titleRes;

            ReplyStatus(@DrawableRes int iconRes, @StringRes int titleRes) {
                this.iconRes = iconRes;
                this.titleRes = titleRes;
            }
        }

        /**
         * Options on Note items
         */
        enum ReplyOption {
            /**
             * Each option carries the id of its item in the options popup menu.
             * OptionsClickListener uses these ids to show only the options the item allows.
             */
            SHARE(R.id.pspdf__note_editor_option_share),
            SET_STATUS(R.id.pspdf__note_editor_option_set_reply_status),
            DELETE(R.id.pspdf__note_editor_option_delete_reply);

            public final int menuItemId;

            ReplyOption(int menuItemId) {
                this.menuItemId = menuItemId;
            }
        }
    }

    /**
     * Defines the listener for user interaction with the NoteEditorCardsView.
     */
    interface NoteEditorListener {
        /**
         * Called when a note item gains focus.
         */
        void onItemFocused();

        /**
         * Called when a user clicks an item.
         *
         * @param item The item the user clicked on.
         */
        void onItemClicked(@NonNull NoteEditorCardItem item);

        /**
         * Called when the user selected the StyleBox
         */
        void onStyleBoxClicked();

        /**
         * On color selected.
         *
         * @param color The StyleBox color.
         */
        void onColorSelected(@NonNull NoteEditorModel.StyleBoxColor color);

        /**
         * On Icon selected for StyleBox.
         *
         * @param icon The StyleBox icon.
         */
        void onIconSelected(@NonNull StyleBoxModel.StyleBoxIcon icon);

        /**
         * Called when the user selects an option from the options menu
         *
         * @param noteEditorCardItem The noteEditorCardItem the user was on.
         * @param replyOption        The ReplyOption the user selected.
         */
        void onOptionSelected(@NonNull NoteEditorCardItem noteEditorCardItem, @NonNull NoteEditorCardsView.ReplyOption replyOption);
    }

    /**
     * Defines a Model that can create NoteEditorCardItems.
     */
    interface NoteEditorModel {

        /**
         * Loads the note editor items parsed from the annotation.
         */
        @NonNull
        Single<List<AnnotationNoteCardItem>> loadAnnotations();

        /**
         * Returns true if the annotation has unsaved changes.
         */
        boolean hasUnsavedChanges();

        /**
         * Returns true if the annotation is read only.
         */
        boolean isReadOnly();

        /**
         * Returns true if the user can reply to the annotation.
         */
        boolean isReplyEnabled();

        /**
         * Returns true if the user can change the status of the annotation.
         */
        boolean isStatusEditable();

        /**
         * Returns true if the save menu item should be enabled.
         */
        boolean isSaveEnabled();

        /**
         * The text to be shown in the Toolbar.
         */
        @NonNull
        String getTitle();

        /**
         * Sets the current annotation list.
         */
        void setAnnotations(@NonNull List<AnnotationNoteCardItem> currentAnnotations);

        /**
         * Sets the new annotation.
         */
        public void setAnnotation(@NonNull AnnotationNoteCardItem annotation);

        /**
         * Get the new annotation.
         */
        @NonNull
        public AnnotationNoteCardItem getAnnotation();

        /**
         * Reset the new annotation.
         */
        void reset();

        /**
         * Removes the annotation from the list of annotations.
         */
        void removeAnnotation(@NonNull AnnotationNoteCardItem root);

        /**
         * Applies the given state change to the given annotation.
         */
        void applyStateChange(@NonNull AnnotationNoteCardItem selectedAnnotation, @NonNull AnnotationStateChange change);

        /**
         * Creates a new reply to the annotation, adds it to the page and returns its card.
         */
        @NonNull
        AnnotationNoteCardItem createReply();

        /**
         * These are the colors offered in the style box picker.
         */
        List<StyleBoxColor> getStyleBoxColors();

        /**
         * This is the current annotation color as a packed ARGB int.
         */
        @ColorInt
        int getColor();

        /**
         * This is a value type. Two colors are equal only when both the color and the name
         * resource match.
         */
        final class StyleBoxColor {
            @ColorInt
            public final int color;
            @StringRes
            public final int nameRes;

            public StyleBoxColor(@ColorInt int color, @StringRes int nameRes) {
                this.color = color;
                this.nameRes = nameRes;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                StyleBoxColor that = (StyleBoxColor) o;
                return color == that.color &&
                        nameRes == that.nameRes;
            }

            @Override
            public int hashCode() {
                return Objects.hash(color, nameRes);
            }
        }
    }

    /**
     * Receives screen events from the view and handles them.
     */
    interface NoteEditorPresenter extends NoteEditorListener {
        /**
         * Called when the user changes the reply status of an item.
         */
        void onReplyStatusChanged(@NonNull NoteEditorCardItem item, @NonNull NoteEditorCardsView.ReplyStatus status);

        /**
         * Called when the user picks a color.
         *
         * @param color The newly selected color.
         */
        void onColorPicked(@NonNull @ColorInt int color);

        /**
         * Called when the user click on add reply button.
         */
        void onAddReplyRequested();

        /**
         * Called to delete the note together with its replies.
         */
        void onDeleteNoteRequested();
    }

    /**
     * The screen of the note editor.
     */
    interface NoteEditorScreen extends NoteEditorCardsView {
        /**
         * Set the presenter for this screen.
         */
        void setPresenter(@Nullable NoteEditorPresenter presenter);

        /**
         * Specifies which items should be displayed in the Toolbar.
         */
        @interface ToolbarAction {
            /**
             * These are plain int constants, not an enum. Other code checks them in switch
             * statements, so the values must stay distinct.
             */
            int UNDO = 1;
            int REDO = 2;
            int DELETE = 3;

            /**
             * This lists every action, for loops that show or enable all toolbar items.
             */
            int[] ALL_VALUES = new int[]{UNDO, REDO, DELETE};
        }

        /**
         * Set the toolbar item to be displayed.
         */
        void setToolbarItemDisplayed(@NonNull @ToolbarAction int toolbarAction);

        /**
         * Set the toolbar item to be enabled.
         */
        void setToolbarItemEnabled(@NonNull @ToolbarAction int toolbarAction, boolean enabled);

        /**
         * Set the text to be displayed in the toolbar.
         */
        void setToolbarTitle(@StringRes int title);

        /**
         * Set the text to be displayed in the toolbar.
         */
        void setToolbarTitle(@Nullable String title);

        /**
         * Set the toolbar color to display.
         */
        void setToolbarColor(@ColorInt int color, boolean isDark);

        /**
         * Set the status bar color.
         */
        void setStatusBarColor(@ColorInt int color);

        /**
         * Sets the color of all elements drawn on top of the toolbar.
         */
        void setToolbarForegroundColor(@ColorInt int foregroundColor);

        /**
         * Set the color for the navigation (back) button of the note editor.
         */
        void setNavigationColor(@ColorInt int color, boolean isDark);

        /**
         * Scrolls the view to the given item.
         */
        void scrollToCardItem(@NonNull NoteEditorCardItem noteEditorCardItem);

        /**
         * Display the note editor.
         */
        void showNoteEditor();

        /**
         * Hide the note editor.
         */
        void hideNoteEditor();

        /**
         * Display the status picker menu.
         */
        void showStatusPicker();

        /**
         * Hide the status picker menu.
         */
        void hideStatusPicker();

        /**
         * Display a snackbar message with the given text.
         */
        void showMessage(@NonNull String message);

        /**
         * Refresh cards.
         */
        void refreshCards();
    }

    /**
     * Handles back presses.
     */
    interface BackPressHandler {
        /**
         * Called when the back button is pressed.
         *
         * @return true if the event was handled.
         */
        boolean onBackPressed();
    }
}
