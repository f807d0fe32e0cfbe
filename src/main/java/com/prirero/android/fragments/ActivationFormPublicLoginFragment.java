/*
 * Builds the activation-form task for a public login and reacts to how it ends. When a response
 * arrives with a successful status, it records an Ok login event and shows a refresh dialog whose
 * button pops the back stack. When the response is unsuccessful or the task reports an error, it
 * records a Ko login event and shows the generic activation-assistance error dialog. All dialog
 * work is deferred through AppHelper.onActivityVisible, so it runs against whichever fragment
 * manager is current once the app is visible.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.support.v4.app.FragmentManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.tasks.ActivationFormTask;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;

import java.util.Map;

import okhttp3.Response;

public class ActivationFormPublicLoginFragment extends ActivationFormFragment {

    /**
     * Branding read once at construction and attached to every login analytics event this fragment
     * records.
     */
    private String appBranding;
    private TrHelper trHelper;

    public ActivationFormPublicLoginFragment() {
        appBranding = PrireRoApplication.getInstance().getAppBranding();
        trHelper = TrHelper.getInstance();
    }

    @Override
    protected ActivationFormTask newActivationFormTask(Map<String, String> params) {
        // onSuccess only means a response arrived, not that the login was accepted; the status
        // check inside decides which path is taken.
        ActivationFormTask activationFormTask = new ActivationFormTask(endpoint, params) {
            @Override
            protected void onSuccess(final Response response) {
                AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                    @Override
                    public void onAppVisible(final FragmentManager currentFragmentManager) {
                        // OkHttp's isSuccessful is true only for status codes 200 to 299, so a 401
                        // or 500 takes the failure branch below.
                        if (response.isSuccessful()) {
                            trackAnalyticLoginEventSuccess();
                            // The dialog is built on the fragment's activity, not the application
                            // context. Pressing the button pops the back stack immediately on the
                            // visible fragment manager.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(trHelper.findBundled("account.refresh.title"))
                                    .setMessage(trHelper.findBundled("account.refresh.text"))
                                    .setPositiveButton(
                                            trHelper.findBundled("account.refresh.button"),
                                            (dialog, which) -> currentFragmentManager
                                                    .popBackStackImmediate())
                                    .show();
                        } else {
                            // Builds the same Ko event as trackAnalyticLoginEventFailed, but
                            // inside the visibility callback rather than before it.
                            AnalyticManager.getInstance()
                                    .add(new LoginEvent(ActivationInfo.Type.PublicLogin,
                                            appBranding, LoginProperty.State.Ko));
                            ErrorUiNotifier
                                    .showDialog(1601, "instantiation.activation_assistance");
                        }
                    }
                });
            }

            @Override
            protected void onError(final Throwable t) {
                // Recorded immediately, before waiting for visibility, unlike the success path
                // where analytics are sent from inside the callback.
                trackAnalyticLoginEventFailed();
                AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                    @Override
                    public void onAppVisible(final FragmentManager currentFragmentManager) {
                        ErrorUiNotifier
                                .showDialog(1601, "instantiation.activation_assistance");
                    }
                });
            }
        };

        return activationFormTask;

    }

    /**
     * Records a public-login success tagged with the branding captured in the constructor.
     */
    private void trackAnalyticLoginEventSuccess() {
        AnalyticManager.getInstance()
                .add(new LoginEvent(ActivationInfo.Type.PublicLogin,
                        appBranding, LoginProperty.State.Ok));
    }

    /**
     * Records a public-login failure; the onError path and the unsuccessful-response path both
     * produce this event.
     */
    private void trackAnalyticLoginEventFailed() {
        AnalyticManager.getInstance()
                .add(new LoginEvent(ActivationInfo.Type.PublicLogin,
                        appBranding, LoginProperty.State.Ko));
    }

}
