/*
 * Opens a popup menu anchored at a note card's options button and routes the chosen entry to the
 * listener's onOptionSelected, together with the card item given at construction. The menu is
 * inflated anew on every click, and only entries for options contained in the given set are
 * switched visible.
 */
package com.pspdfkit.framework;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.pspdfkit.R;

import java.util.Set;

public final class OptionsClickListener implements View.OnClickListener {

    final NoteEditorViewHolder holder;

    final Set options;

    final NoteEditorContract.NoteEditorListener listener;

    final NoteEditorCardItem item;

    public OptionsClickListener(NoteEditorViewHolder holder, Set options, NoteEditorContract.NoteEditorListener listener, NoteEditorCardItem item) {
        this.holder = holder;
        this.options = options;
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(holder.itemView.getContext(), holder.optionsButton);
        MenuInflater menuInflater = menu.getMenuInflater();
        menuInflater.inflate(R.menu.pspdf__menu_note_annotation_editor_options, menu.getMenu());
        // The raw set is read as holding ReplyOption values; each value's menuItemId picks its
        // entry, and an id not found in the inflated menu is skipped.
        Set<NoteEditorContract.NoteEditorCardsView.ReplyOption> actions = options;
        for (NoteEditorContract.NoteEditorCardsView.ReplyOption menuOption : actions) {
            final MenuItem menuItem = menu.getMenu().findItem(menuOption.menuItemId);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                // Runs for any menu choice, even with a null listener, so the editor loses focus
                // and the keyboard closes before the listener acts.
                holder.contentEditor.clearFocus();
                KeyboardUtils.hideKeyboard(holder.contentEditor);
                if (listener != null) {
                    if (item.getItemId() == R.id.pspdf__note_editor_option_delete_reply) {
                        listener.onOptionSelected(OptionsClickListener.this.item, NoteEditorContract.NoteEditorCardsView.ReplyOption.DELETE);
                        handled = true;
                    } else if (item.getItemId() == R.id.pspdf__note_editor_option_set_reply_status) {
                        listener.onOptionSelected(OptionsClickListener.this.item, NoteEditorContract.NoteEditorCardsView.ReplyOption.SET_STATUS);
                        handled = true;
                    } else if (item.getItemId() == R.id.pspdf__note_editor_option_share) {
                        listener.onOptionSelected(OptionsClickListener.this.item, NoteEditorContract.NoteEditorCardsView.ReplyOption.SHARE);
                    }
                }
                // True only for delete and set status; share and any unmatched id return false.
                return handled;
            }
        });
        menu.show();

    }
}
