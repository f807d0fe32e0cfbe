package com.pspdfkit.framework;

import android.view.inputmethod.InputMethodManager;

/**
 * Shows the keyboard for the content editor of the holder.
 */
public final class ShowKeyboardRunnable implements Runnable {

    final NoteEditorViewHolder holder;

    public ShowKeyboardRunnable(NoteEditorViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Shows the keyboard for the content editor. It implements Runnable so it can be posted to
        // run later.
        KeyboardUtils.showKeyboard(holder.contentEditor, InputMethodManager.SHOW_FORCED);
    }
}
