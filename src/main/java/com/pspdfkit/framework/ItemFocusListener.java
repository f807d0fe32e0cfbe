/*
 * Tells the listener only when a note card view gains focus; losing focus, or a null listener,
 * produces no call, and the item itself is not passed on.
 */
package com.pspdfkit.framework;

import android.view.View;

/**
 * Focus listener corresponding to note item.
 */
public final class ItemFocusListener implements View.OnFocusChangeListener {

    final NoteEditorViewHolder holder;

    final NoteEditorContract.NoteEditorListener listener;

    public ItemFocusListener(NoteEditorViewHolder holder, NoteEditorContract.NoteEditorListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (listener != null && hasFocus) {
            listener.onItemFocused();
        }
    }
}
