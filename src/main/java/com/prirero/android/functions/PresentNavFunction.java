/*
 * Overrides only `addTopFragment`. When an activity is visible, it queues clearing the back stack
 * and hiding the spotman, then adds the new fragment through the parent. PDF navs bypass this
 * override.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;

/**
 * Open nav after clearing the back stack and hiding the spotman.
 */
public class PresentNavFunction extends OpenNavFunction {
    @Override
    public void addTopFragment(Fragment fragment, String tag, boolean isFullscreen) {
        AppHelper.INSTANCE.onActivityVisible((fm) -> {
            FragmentHelper.clearFragmentsBackStack(fm, "presentnav");
            // Called with a null fragment, so `HideSpotmanFunction` must not rely on it.
            new HideSpotmanFunction().execute(null);
        });
        // Runs immediately after queuing the clear, within the same call.
        super.addTopFragment(fragment, tag, isFullscreen);
    }
}
