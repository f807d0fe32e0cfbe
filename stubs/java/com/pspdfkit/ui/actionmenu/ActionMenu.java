// Stand-in for the PDF SDK's ActionMenu (not served): called members only.
// A menu shown over an activity; it is attached to the current activity and detached when that goes away.
package com.pspdfkit.ui.actionmenu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class ActionMenu {
    @Nullable private FragmentActivity activity;

    public void onAttach(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        activity = null;
    }

    @Nullable
    protected FragmentActivity getActivity() {
        return activity;
    }
}
