/*
 * Runnable that, when run, makes the dialog's throbber invisible while it keeps its layout space.
 */
package com.pspdfkit.framework;

import android.view.View;

/**
 * Hides the throbber of the given dialog.
 */
public final class ThrobberHideDelayedTask implements Runnable {

    final SignatureInfoDialogView dialog;

    public ThrobberHideDelayedTask(SignatureInfoDialogView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.throbber.setVisibility(View.INVISIBLE);
    }
}
