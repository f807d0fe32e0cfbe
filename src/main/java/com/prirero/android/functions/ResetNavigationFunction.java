/*
 * Waits until an activity is visible, then clears the fragment back stack and the
 * bottom-navigation history. It broadcasts the same refresh intent as the home path in
 * `OpenNavFunction`, updates the bottom navigation and hides the spotman.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.utils.BottomNavUtils;

/**
 * Reset current navigation stack (clear back stack).
 */
public class ResetNavigationFunction extends UIPrireRoFunction {
    @Override
    public void execute(Fragment f) {
        AppHelper.INSTANCE.onActivityVisible(fm -> {
            // Clears the entire back stack, with no label, unlike the home path in
            // `OpenNavFunction`.
            FragmentHelper.clearFragmentsBackStack(fm);
            BottomNavigationNavFragment.navBackstack.clear();

            // Lets the bottom navigation redraw after its history is emptied.
            LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
            BottomNavUtils.onNavigationUpdated(fm);
            // Receives the original fragment `f`, which may be stale by the time this deferred
            // block runs.
            new HideSpotmanFunction().execute(f);
        });
    }
}
