/*
 * Closes the current navigation level once the activity is visible. It pops the fragment back
 * stack, removes one entry from the bottom-nav back stack and reports the change to the bottom
 * nav. It then runs the "on" events from its parameters as Success, or as Fail if any of those
 * steps throws.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

public class CloseFullScreenNavFunction extends PrireRoFunction {

    protected static final String TAG = CloseFullScreenNavFunction.class.getSimpleName();

    public static class CloseParams {
        @JsonProperty("on")
        List<NavEvent> mNavEventSpecs;

        public List<NavEvent> getNavEventSpecs() {
            return mNavEventSpecs;
        }
    }

    // Pops the current navigation and runs the "on" events with Success or Fail.
    @Override
    public void execute(final Fragment frg) {

        // The work runs in a callback that is handed the fragment manager; frg is used only to
        // supply a context to the events.
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            CloseParams closeParams = getParameters(CloseParams.class);
            List<NavEvent> onEvents = null;
            // Absent parameters leave onEvents null, and null is still passed to runEvents in both
            // outcomes.
            if (closeParams != null) {
                onEvents = closeParams.getNavEventSpecs();
            }

            RenderValues rv = new RenderValues();

            try {
                currentFragmentManager.popBackStackImmediate();
                BottomNavUtils.popBackstack(1);
                // This runs after both pops, so the bottom nav is updated against the stack with
                // one level removed.
                BottomNavUtils.onNavigationUpdated(currentFragmentManager);
                NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, rv, frg.getContext());

            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack!", e);
                NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Fail, rv, frg.getContext());
            }
        });
    }
}
