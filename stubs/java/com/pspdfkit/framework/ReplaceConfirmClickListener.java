// Stand-in for the PDF SDK's ReplaceConfirmClickListener (not served): called members only.
package com.pspdfkit.framework;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

/** The replace-file dialog's replace button: tells the listener that the file is replaced. */
public class ReplaceConfirmClickListener implements DialogInterface.OnClickListener {
    @NonNull private final ReplaceFileDialog.Listener listener;

    public ReplaceConfirmClickListener(@NonNull ReplaceFileDialog.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onReplaceConfirmed();
    }
}
