/*
 * Closes the last navigation level when the activity is visible. It pops the fragment back stack
 * immediately, drops one bottom-nav back-stack entry and notifies the bottom nav. It then runs the
 * "on" events as Success, or logs through Timber and runs them as Fail if any step throws.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.RenderValues;

import java.util.List;

import timber.log.Timber;

public class CloseLastNavFunction extends PrireRoFunction {

    public static class CloseParams {
        @JsonProperty("on")
        List<NavEvent> mNavEventSpecs;

        public List<NavEvent> getNavEventSpecs() {
            return mNavEventSpecs;
        }
    }

    // Pops the last navigation and runs the "on" events with Success or Fail.
    @Override
    public void execute(final Fragment frg) {

        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            CloseParams closeParams = getParameters(CloseParams.class);
            List<NavEvent> onEvents = null;
            // Without parameters onEvents stays null and is passed as null to runEvents.
            if (closeParams != null) {
                onEvents = closeParams.getNavEventSpecs();
            }

            RenderValues rv = new RenderValues();

            try {
                currentFragmentManager.popBackStackImmediate();
                BottomNavUtils.popBackstack(1);
                // This is called after both pops, so the bottom nav sees the stack after one level
                // has been removed.
                BottomNavUtils.onNavigationUpdated(currentFragmentManager);
                NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, rv, frg.getContext());

            } catch (Exception e) {
                Timber.w(e, "Unable to pop backstack!");
                NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Fail, rv, frg.getContext());
            }
        });
    }
}
