/*
 * Turns a click on the style box into the listener's onStyleBoxClicked call, passing no view or
 * model details; a null listener makes the click do nothing.
 */
package com.pspdfkit.framework;

import android.view.View;

public final class StyleBoxClickListener implements View.OnClickListener {

    final StyleBoxViewHolder holder;

    final NoteEditorContract.NoteEditorListener listener;

    public StyleBoxClickListener(StyleBoxViewHolder holder, NoteEditorContract.NoteEditorListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onStyleBoxClicked();
        }
    }
}
