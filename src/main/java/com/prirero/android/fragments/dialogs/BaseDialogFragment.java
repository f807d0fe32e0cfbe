/*
 * Base for dialogs that close when a local "LOCK_SHOWN" broadcast arrives. The receiver is
 * registered in onResume and removed in onDestroy.
 */
package com.prirero.android.fragments.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BaseDialogFragment extends DialogFragment {

    public static final String CLIPPING_BACKGROUND = "BaseDialogFragment#ClippingBackground";

    private BroadcastReceiver pinShownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes itself before dismissing. dismissAllowingStateLoss lets the
            // close go through even after the host's state has been saved.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(pinShownReceiver,
                new IntentFilter("LOCK_SHOWN"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pinShownReceiver);
    }
}
