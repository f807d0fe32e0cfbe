// Stand-in for the PDF SDK's ReplaceCancelClickListener (not served): called members only.
package com.pspdfkit.framework;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

/** The replace-file dialog's cancel button: tells the listener that the file is not replaced. */
public class ReplaceCancelClickListener implements DialogInterface.OnClickListener {
    @NonNull private final ReplaceFileDialog.Listener listener;

    public ReplaceCancelClickListener(@NonNull ReplaceFileDialog.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onReplaceCancelled();
    }
}
