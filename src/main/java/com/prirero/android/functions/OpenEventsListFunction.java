/*
 * Shows the event list fragment with this function's parameters, then broadcasts a local request
 * to close the navigation drawer.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.helpers.FragmentHelper;

public class OpenEventsListFunction extends PrireRoFunction {
    protected static final String TAG = OpenEventsListFunction.class.getSimpleName();
    @Override
    public void execute(Fragment frg) {
        // Requires `frg` to be attached to an activity, since its support fragment manager hosts
        // the list.
        FragmentHelper.addEventListFragment(frg.getActivity().getSupportFragmentManager(), getParameters());
        LocalBroadcastManager.getInstance(frg.getContext()).sendBroadcast(new Intent("PrireRo#CloseNavDrawer"));
    }
}
