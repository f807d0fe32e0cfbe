/*
 * Runnable that, when run, sets the dialog's throbber to INVISIBLE, so it is hidden but still
 * takes up layout space.
 */
package com.pspdfkit.framework;

import android.view.View;

/**
 * Hides the throbber of the given dialog.
 */
public final class ThrobberHideTask implements Runnable {

    final SignatureInfoDialogView dialog;

    public ThrobberHideTask(SignatureInfoDialogView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.throbber.setVisibility(View.INVISIBLE);
    }
}
