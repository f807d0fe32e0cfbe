// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;

/** Runs an action of a link or form element; true when it was handled. */
public interface DocumentActionListener {
    boolean onExecuteAction(@NonNull Action action);
}
