/*
 * Tells the user that the internet connection is missing and offers shortcuts into system
 * settings. Besides Cancel, a Wi-Fi button is added only when an activity can handle the Wi-Fi
 * settings action. A networking button is added only when the data-roaming settings, or the phone
 * settings component used as a fallback, resolve. Cancelling notifies the optional listener
 * through onCancel, and all strings come from findBundled.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class NoInternetDialog extends DialogFragment {
    /**
     * Optional, and notified only on cancellation, not when a settings button closes the dialog.
     */
    private NoInternetDialogListener noInternetDialogListener;

    public interface NoInternetDialogListener {
        void onDismissDialog();
    }

    public void setNoInternetDialogListener(NoInternetDialogListener noInternetDialogListener) {
        this.noInternetDialogListener = noInternetDialogListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        TrHelper trHelper = TrHelper.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(trHelper.findBundled("instantiation.internet_connection_missed"))
                .setMessage(trHelper.findBundled("instantiation.turn_on_internet_connection"))
                .setNegativeButton(trHelper.findBundled("general.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(R.drawable.alert);

        //Check for WiFi intent
        final Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // Opens the settings screen in its own task.
        wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed activity handles the intent; starting it
        // then would throw ActivityNotFoundException, so the button is left out.
        if (wifiIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            builder.setPositiveButton(trHelper.findBundled("instantiation.turn_on_wifi"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(wifiIntent);
                }
            });
        }


        //Networking Intent
        final Intent networkingIntent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
        networkingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If nothing handles the data-roaming action, an explicit component is tried instead; the
        // second resolve below decides whether that fallback exists.
        if (networkingIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            //fall back to the phone settings component
            networkingIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
        }
        if (networkingIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            //only add new button if networking intent is valid
            builder.setNeutralButton(trHelper.findBundled("instantiation.turn_on_networking_internet"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(networkingIntent);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached through dialog.cancel() from the Cancel button, and also through back or an
        // outside tap. A settings button dismisses the dialog without cancelling it, so the
        // listener is not called then.
        if (noInternetDialogListener != null)
            noInternetDialogListener.onDismissDialog();
    }

    @Override
    public void onDestroyView() {
        // Keeps the retained fragment's dialog from being dismissed when its view is torn down on
        // a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
