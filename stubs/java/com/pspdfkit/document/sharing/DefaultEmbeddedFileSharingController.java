// Stand-in for the PDF SDK's DefaultEmbeddedFileSharingController (not served): called members only.
// Shares a file with the chosen target from the activity it is attached to.
package com.pspdfkit.document.sharing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class DefaultEmbeddedFileSharingController implements DocumentSharingController {
    @Nullable private FragmentActivity activity;
    @NonNull private final ShareTarget target;

    public DefaultEmbeddedFileSharingController(@NonNull FragmentActivity activity, @NonNull ShareTarget target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void onAttach(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        activity = null;
    }
}
