/*
 * Pushes a `SettingsFragment` on top under the tag "app_settings", then sends a local broadcast
 * asking the navigation drawer to close.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.fragments.SettingsFragment;
import com.prirero.android.helpers.FragmentHelper;

public class OpenAppSettingsFunction extends PrireRoFunction {
    protected static final String TAG = OpenAppSettingsFunction.class.getSimpleName();

    @Override
    public void execute(Fragment frg) {
        FragmentHelper.addTopFragment(new SettingsFragment(), "app_settings", false);
        // Uses the calling fragment's context, so `frg` must be non-null and attached.
        LocalBroadcastManager.getInstance(frg.getContext()).sendBroadcast(new Intent("PrireRo#CloseNavDrawer"));
    }
}
