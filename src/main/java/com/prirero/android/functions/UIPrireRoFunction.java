/*
 * Base for UI functions; addTopFragment only forwards the fragment, tag and full-screen flag to
 * FragmentHelper, so tests can override or verify it.
 */
package com.prirero.android.functions;

import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;

import com.prirero.android.helpers.FragmentHelper;

public abstract class UIPrireRoFunction extends PrireRoFunction
{
    @VisibleForTesting
    public void addTopFragment(Fragment newFragment, String tag, boolean fullScreenRequired ){
        FragmentHelper.addTopFragment(newFragment, tag, fullScreenRequired);
    }
}
