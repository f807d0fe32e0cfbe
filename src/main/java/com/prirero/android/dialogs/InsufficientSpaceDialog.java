/*
 * Warns that storage is insufficient, using a translated title and message.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class InsufficientSpaceDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        // Retained, not cancelable and without buttons, so the user cannot close it with back or
        // an outside tap; only code can dismiss it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(TrHelper.getInstance().find("general.insufficient_storage"))
                .setMessage(TrHelper.getInstance().find("general.insufficient_storage_text"))
                .setIcon(R.drawable.alert)
                .create();
    }
}
