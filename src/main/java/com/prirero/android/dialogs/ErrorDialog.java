/*
 * Shows an error message through the base dialog, with or without a title; the one-argument show
 * passes a null title.
 */
package com.prirero.android.dialogs;

import android.support.annotation.NonNull;

public class ErrorDialog extends SimpleDialog {
    public void show(String errorMessage) {
        super.showSelf(null, errorMessage);
    }

    public void show(String errorTitle, String errorMessage) {
        super.showSelf(errorTitle, errorMessage);
    }

    @Override
    @NonNull
    protected String getDialogPrefixName() {
        return "error_dialog";
    }
}
