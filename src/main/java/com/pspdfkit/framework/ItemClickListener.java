/*
 * Forwards a click on a note card to the listener's onItemClicked, passing the card item fixed at
 * construction; with a null listener the click is ignored.
 */
package com.pspdfkit.framework;

import android.view.View;

/**
 * Click listener corresponding to note item.
 */
public final class ItemClickListener implements View.OnClickListener {

    final NoteEditorViewHolder holder;

    final NoteEditorContract.NoteEditorListener listener;

    final NoteEditorCardItem item;

    public ItemClickListener(NoteEditorViewHolder holder, NoteEditorContract.NoteEditorListener listener, NoteEditorCardItem item) {
        this.holder = holder;
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClicked(item);
        }
    }
}
