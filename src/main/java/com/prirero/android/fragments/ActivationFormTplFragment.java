/*
 * Runs the third-party-login activation form. sendForm shows a blocking progress dialog once the
 * parent accepts the form, and the task built by newActivationFormTask dismisses it when a result
 * comes back. On failure it records a Ko event and picks an error dialog from the HTTP status. On
 * success it records Ok, then either installs the single invited event by its activation code or
 * opens the event list for the returned account. progressDialog is state shared between sendForm
 * and the callbacks, so the callbacks expect sendForm to have run and returned true first.
 */
package com.prirero.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.tasks.ActivationFormTask;
import com.prirero.android.tasks.LoadInvitationsFromThirdPartyLoginTask;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;

import java.net.HttpURLConnection;
import java.util.Map;

public class ActivationFormTplFragment extends ActivationFormFragment {

    /**
     * Assigned only in sendForm when the form was sent; both task callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    private String appBranding = PrireRoApplication.getInstance().getAppBranding();

    @Override
    protected ActivationFormTask newActivationFormTask(Map<String, String> params) {
        // Both callbacks post their UI work to the main looper, because dialogs and fragments may
        // only be touched on the UI thread.
        return new LoadInvitationsFromThirdPartyLoginTask(endpoint, params) {
            @Override
            protected void failed(final int errorCode) {
                // The failure event is recorded on the calling thread, before the UI work is
                // posted.
                trackAnalyticLoginEventFailed();
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                manageErrorMessage(errorCode);
                            }
                        });
            }

            @Override
            protected void success(final InvitationResponse invitationResponse) {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                trackAnalyticLoginEventSuccess();
                                progressDialog.dismiss();
                                // A null response still dismisses the dialog and counts as a
                                // success, but no navigation happens.
                                if (invitationResponse != null) {
                                    // Example: a list of exactly one invitation installs that
                                    // event directly; a null list, or zero, two or more
                                    // invitations, opens the event list for the account.
                                    if (invitationResponse.invitations != null
                                            && invitationResponse.invitations.size() == 1) {
                                        installEvent(invitationResponse.invitations.get(0).actcode);
                                    } else {
                                        openEventList(invitationResponse.account);
                                    }
                                }
                            }
                        });
            }
        };
    }

    private void trackAnalyticLoginEventSuccess() {
        AnalyticManager.getInstance()
                .add(new LoginEvent(ActivationInfo.Type.ThirdPartyLogin,
                        appBranding, LoginProperty.State.Ok));
    }

    private void trackAnalyticLoginEventFailed() {
        AnalyticManager.getInstance()
                .add(new LoginEvent(ActivationInfo.Type.ThirdPartyLogin,
                        appBranding, LoginProperty.State.Ko));
    }

    /**
     * The back stack and the active event are cleared first, so syncing the new event does not
     * stack it on top of the login screens.
     */
    public void installEvent(String actcode) {
        FragmentHelper.clearFragmentsBackStack(getActivity().getSupportFragmentManager());
        PrireRoApplication.getInstance().setActiveEvent(null);
        SyncFragment.startSyncFragmentWithActCode(actcode, true);
    }

    /**
     * Shows an error message depending on the request's http status code.
     */
    private void manageErrorMessage(int errorCode) {
        // Example: 401 shows the bundled 1704 unauthorized message; any other code, such as 500,
        // shows the generic 1601 assistance message.
        switch (errorCode) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                ErrorUiNotifier.showDialogBundled(
                        1704,
                        "account.tpl.unauthorized"
                );
                // Returning here keeps the 401 case from also reaching the generic dialog.
                return;
            default:
                ErrorUiNotifier.showDialog(
                        1601,
                        "instantiation.activation_assistance"
                );
        }
    }

    @Override
    protected boolean sendForm() {
        // The progress dialog appears only when the parent reports the form was sent; otherwise
        // false is returned and no dialog is created for the callbacks to dismiss.
        if (super.sendForm()) {
            progressDialog = ProgressDialog
                    .show(getActivity(), "",
                            TrHelper.getInstance()
                                    .findBundled("general.loading_data"), true);

            return true;
        }
        return false;
    }

    /**
     * Waits until the app is visible, clears the back stack and adds an EventListFragment tagged
     * "events" with the account under "new_account"; it is not added to the back stack.
     */
    public void openEventList(final String accountName) {
        AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
            @Override
            public void onAppVisible(final FragmentManager currentFragmentManager) {
                FragmentHelper.clearFragmentsBackStack(currentFragmentManager);
                Fragment eventsInvitationsPagerFragment = new EventListFragment();
                Bundle args = new Bundle();
                args.putString("new_account", accountName);
                eventsInvitationsPagerFragment.setArguments(args);
                FragmentTransaction transaction = currentFragmentManager.beginTransaction();
                transaction
                        .add(R.id.fullscreen_container, eventsInvitationsPagerFragment,
                                "events");
                transaction.commit();
            }
        });
    }
}
