/*
 * Shows a templated alert dialog once the activity is visible, and holds it back while the app
 * lock still has to be set up. execute defers its work to AppHelper.onActivityVisible, whose
 * callback receives the current FragmentManager, builds an AlertDialogFragment from the title,
 * message and buttons parameters, and stores it in a field.
 * showAlertAfterSetLockHasBeenDismissedIfNecessary then either shows it at once or registers a
 * listener with AppLockManager that shows it later.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirero.android.fragments.AlertDialogFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.utils.RenderValues;

import java.util.List;
import java.util.Map;

class AlertFunction extends PrireRoFunction {

    private AlertDialogFragment alertDialogFragment;
    private AppLockManager appLockManager = AppLockManager.getInstance();

    @Override
    public void execute(final Fragment frg) {
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {

        final Map<String, Object> queryParams = getParameters();

        if (queryParams != null) {
            final List<Map<String, Object>> buttons = (List<Map<String, Object>>) queryParams
                .get("buttons");

            // Title and message go through MustacheHelper with an empty RenderValues, so no values
            // are supplied to the templates.
            final String title = MustacheHelper
                .execute((String) queryParams.get("title"),
                    new RenderValues());

            final String message = MustacheHelper
                .execute((String) queryParams.get("message"),
                    new RenderValues());

            // An empty parameter map shows nothing, although title and message were already
            // rendered above.
            if (!queryParams.isEmpty()) {
                alertDialogFragment = new AlertDialogFragment();
                alertDialogFragment.setButtons(buttons);
                alertDialogFragment.setTitle(title);
                alertDialogFragment.setMessage(message);
                alertDialogFragment.setBeforeStart(this.getUri().isBeforeStart());
                alertDialogFragment.setParentNavFragment(frg);
                showAlertAfterSetLockHasBeenDismissedIfNecessary(currentFragmentManager);
            }
        }
        });
    }

    private void showAlertAfterSetLockHasBeenDismissedIfNecessary(final FragmentManager fragmentManager) {

        // With the lock enabled but not yet set, the dialog is marked before-start and shown from
        // the set-lock dismissal listener, which reads the field only when it fires.
        if (appLockManager.isLockEnabled() && !appLockManager.isLockSet()) {
            alertDialogFragment.setBeforeStart(true);

            appLockManager.registerSetLockDismissedListener(
                () -> showAlertDialogFragment(fragmentManager));

        } else {
            showAlertDialogFragment(fragmentManager);
        }
    }

    private void showAlertDialogFragment(FragmentManager fragmentManager) {
            alertDialogFragment.show(fragmentManager, "alert_dialog");
    }
}
