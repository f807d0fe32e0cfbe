/*
 * Caches the views of a single note card, found by id once in the constructor so binding code
 * reads fields instead of searching the view hierarchy. Besides the content editor, options
 * button, author name and date, it holds a text, a label and an author box for each of the four
 * review states accepted, completed, cancelled and rejected. The nested text watcher copies edits
 * from the content editor back into a card item, and join builds comma-separated author text.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;

import java.util.List;

public final class NoteEditorViewHolder extends BaseViewHolder<NoteEditorCardItem> {

    public final EditText contentEditor;
    public final ImageView optionsButton;
    public final TextView authorName;
    public final TextView createdDate;
    public final LinearLayout reviewsLayout;
    public final LinearLayout statusDetails;
    public final LinearLayout reviewStateList;

    public final TextView acceptedText;
    public final TextView completedText;
    public final TextView cancelledText;
    public final TextView rejectedText;

    public final TextView acceptedAuthorsLabel;
    public final TextView completedAuthorsLabel;
    public final TextView cancelledAuthorsLabel;
    public final TextView rejectedAuthorsLabel;

    public final TextView acceptedAuthorsBox;
    public final TextView completedAuthorsBox;
    public final TextView cancelledAuthorsBox;
    public final TextView rejectedAuthorsBox;

    /**
     * Starts false and is the only non-final field of the holder, left for binding code to change.
     */
    public boolean focused = false;

    /**
     * Each lookup gives null when the inflated layout has no view with that id, so the view passed
     * in has to be the note card layout for these fields to be set.
     */
    public NoteEditorViewHolder(View itemView) {
        super(itemView);
        contentEditor = itemView.findViewById(R.id.pspdf__note_editor_item_content);
        optionsButton = itemView.findViewById(R.id.pspdf__note_editor_item_options_item);
        authorName = itemView.findViewById(R.id.pspdf__note_editor_item_author_name);
        createdDate = itemView.findViewById(R.id.pspdf__note_editor_item_created_date);
        reviewsLayout = itemView.findViewById(R.id.pspdf__note_item_reviews_layout);
        reviewStateList = itemView.findViewById(R.id.pspdf__note_item_review_state_list_layout);
        statusDetails = itemView.findViewById(R.id.pspdf__note_item_status_details);
        acceptedText = itemView.findViewById(R.id.pspdf__note_status_accepted_text_view);
        completedText = itemView.findViewById(R.id.pspdf__note_status_completed_text_view);
        cancelledText = itemView.findViewById(R.id.pspdf__note_status_cancelled_text_view);
        rejectedText = itemView.findViewById(R.id.pspdf__note_status_rejected_text_view);
        acceptedAuthorsLabel = itemView.findViewById(R.id.pspdf__accepted_authors_label);
        completedAuthorsLabel = itemView.findViewById(R.id.pspdf__completed_authors_label);
        cancelledAuthorsLabel = itemView.findViewById(R.id.pspdf__cancelled_authors_label);
        rejectedAuthorsLabel = itemView.findViewById(R.id.pspdf__rejected_authors_label);
        acceptedAuthorsBox = itemView.findViewById(R.id.pspdf__accepted_authors_text_box);
        completedAuthorsBox = itemView.findViewById(R.id.pspdf__completed_authors_text_box);
        cancelledAuthorsBox = itemView.findViewById(R.id.pspdf__cancelled_authors_text_box);
        rejectedAuthorsBox = itemView.findViewById(R.id.pspdf__rejected_authors_text_box);
    }

    @NonNull
    public static String join(@NonNull List<String> items) {
        // Puts ", " between elements but not after the last one: ["Ann", "Bo"] gives "Ann, Bo", a
        // single name comes back unchanged and an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            builder.append(items.get(i));
            if (i < items.size() - 1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    /**
     * Keeps track of changes to the content EditText and writes them to the given item.
     */
    public final class ContentTextWatcher implements TextWatcher {
        /**
         * The item updated by this TextWatcher.
         */
        @NonNull
        NoteEditorCardItem item;

        /**
         * Create a new TextWatcher for the given item.
         *
         * @param item The item updated by this TextWatcher.
         */
        public ContentTextWatcher(@NonNull NoteEditorCardItem item) {
            // The item stays bound for the watcher's lifetime; if the editor is reused for another
            // item while this watcher is still attached, edits keep going to this item.
            this.item = item;
        }

        /**
         * Only onTextChanged acts; the before and after callbacks are left empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole current text on every change rather than the changed range, so the
            // item holds exactly what the editor shows; items whose setContents does nothing, such
            // as the empty placeholder card, drop the text.
            item.setContents(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
