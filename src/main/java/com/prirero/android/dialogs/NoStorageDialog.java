/*
 * Reports that an SD card is missing, with a translated title and message, in a retained dialog.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class NoStorageDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        // With no buttons and cancelling disabled, the user cannot close it; it stays up until
        // code dismisses it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(TrHelper.getInstance().find("general.sd_card_missed"))
                .setMessage(TrHelper.getInstance().find("general.insert_sd_card"))
                .setIcon(R.drawable.alert)
                .create();
    }
}
