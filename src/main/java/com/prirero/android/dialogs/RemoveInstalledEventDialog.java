/*
 * Confirms removal of an installed event, with OK and Cancel buttons that call onRemoveConfirmed
 * or onRemoveCanceled. setListener must be called before a button is tapped, because both handlers
 * call the listener directly.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class RemoveInstalledEventDialog extends DialogFragment {

    /**
     * Set only through setListener, which rejects null, and null until then.
     */
    private RemoveInstalledEventListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener removeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onRemoveConfirmed();
            }
        };

        // The dialog is cancelable, but back or an outside tap calls neither listener method; only
        // the Cancel button reports onRemoveCanceled.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setPositiveButton(TrHelper.getInstance().findBundled("general.ok"), removeListener)
                .setNegativeButton(TrHelper.getInstance().findBundled("general.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRemoveCanceled();
                    }
                })
                .setTitle(TrHelper.getInstance().findBundled("eventslist.alertdeletion.title"))
                .setMessage(TrHelper.getInstance().findBundled("eventslist.alertdeletion.message"))
                .setIcon(R.drawable.alert)
                .create();
    }

    public void setListener(@NonNull RemoveInstalledEventListener listener){
        // Rejects null right away with NullPointerException, so a missing listener fails where it
        // is set.
        Preconditions.checkNotNull(listener, "RemoveInstalledEventListener is NULL!");
        this.listener = listener;
    }

    public interface RemoveInstalledEventListener {
        void onRemoveCanceled();
        void onRemoveConfirmed();
    }
}
