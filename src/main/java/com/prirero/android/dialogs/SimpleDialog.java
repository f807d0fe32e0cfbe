package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.prirero.android.metadata.BundleKeys;

/**
 * Dialog with a title, a message and an OK button. It shows itself on the fragment manager of
 * whichever activity is visible, so callers without a fragment (push strategies, app scripts) can
 * use it. Subclasses change the buttons in onBuilderConstructed.
 */
public class SimpleDialog extends DialogFragment {

    protected static final DialogInterface.OnClickListener emptyListener = (dialog, which) -> { };

    protected final TrHelper trHelper = TrHelper.getInstance();

    /**
     * A null title or message is left out of the dialog.
     */
    public void showSelf(String title, String message) {
        Bundle args = new Bundle();
        args.putString(BundleKeys.Fragment.SimpleDialog.TITLE, title);
        args.putString(BundleKeys.Fragment.SimpleDialog.MESSAGE, message);
        // Set before the transaction, so onCreateDialog reads them, and so does a dialog recreated
        // from saved state.
        setArguments(args);

        // Waits for a visible activity. A null manager drops the dialog without showing it.
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            if (currentFragmentManager != null) {
                // The callback may come after the activity saved its state, where a plain commit
                // would throw.
                currentFragmentManager.beginTransaction()
                        .add(this, getDialogPrefixName())
                        .commitAllowingStateLoss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        String title = args.getString(BundleKeys.Fragment.SimpleDialog.TITLE);
        String message = args.getString(BundleKeys.Fragment.SimpleDialog.MESSAGE);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        if (message != null) {
            dialogBuilder.setMessage(message);
        }
        // Runs after the title and message are set. An override replaces the default OK button.
        onBuilderConstructed(dialogBuilder);
        return dialogBuilder.create();
    }

    protected void onBuilderConstructed(AlertDialog.Builder dialogBuilder) {
        dialogBuilder.setPositiveButton(trHelper.findBundled("general.ok"), emptyListener);
    }

    @NonNull
    protected String getDialogPrefixName() {
        // The tag of the added fragment. Subclasses return their own.
        return "simple_dialog";
    }
}
