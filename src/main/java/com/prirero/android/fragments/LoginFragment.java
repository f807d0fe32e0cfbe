/*
 * Hosts the activation screen: it inflates the login layout, wraps it in a LoginFragmentView and
 * feeds that view an ActivationInfo loaded on a background SimpleTask. When online the info comes
 * from loadActivationInfoWithCachedi18n, and when offline from the fallback configuration. Once
 * loaded, activationInfo stays in the field, so a later onCreateView reuses it instead of loading
 * again. The soft-input mode set to pan in onCreateView goes back to resize in onDestroy, and
 * screen breadcrumbs are left on start, stop and destroy. The view-pager accessors delegate to
 * mView, so they only work after onCreateView has run.
 */
package com.prirero.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.prirero.android.metadata.UiErrorsCodes;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.ui.layouts.LoginViewPager;
import com.prirero.android.ui.views.LoginFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

/**
 *
 * LoginFragment corresponds to activation screen.
 * The Login fragment displays the login activity panel
 *
 * Its subviews (splash and activation pager) are reached
 * through the LoginFragmentView view holder
 *
 */
public class LoginFragment extends CoreFragment {

    private static final String BREAD_CRUMB_NAME = "log-in";

    protected LoginFragmentView mView;
    protected ActivationInfo activationInfo;


    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        ReportingUtils.leaveOpenScreenBreadcrumb(BREAD_CRUMB_NAME);
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View viewContainer = inflater.inflate(R.layout.fragment_login, null);

        final FragmentActivity activity = getActivity();
        // Pan shifts the window content instead of resizing it when the keyboard opens; onDestroy
        // restores resize.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mView = new LoginFragmentView(this, viewContainer);

        // A config already loaded is reused, and the current arguments are attached to it again
        // for this new view.
        if (activationInfo != null) {
            activationInfo.setExtraActivationBundle(getArguments());
            mView.setActivationInfo(activationInfo);
        } else {
            loadActivationInfoAsync();
        }

        return mView.getView();
    }


    public void loadActivationInfoAsync() {
        new SimpleTask() {
            @Override
            protected void doInBackground() throws IOException {
                if (NetworkHelper.isOnline()) {
                    // Runs off the UI thread and writes the field that onCreateView and onSuccess
                    // read.
                    activationInfo = ActivationHelper.loadActivationInfoWithCachedi18n();
                } else {
                    activationInfo = ActivationHelper.getLoginConfigurationFallbackWithCachedi18n();
                }
            }

            @Override
            protected void onError(Throwable e) {
                PrireRoLog.w(TAG, "Unable to load login config fallback [1721]", e);
                // A failure in either branch, online or fallback, ends here with the same dialog
                // and error code.
                ErrorUiNotifier.showDialogBundled(UiErrorsCodes.ActivationConfError.LoginConfFallBackFailedError, "activation.login_conf_failed");
            }

            @Override
            protected void onSuccess() {
                // The task may finish after the fragment is detached; the loaded info then stays
                // in the field and is applied the next time onCreateView runs.
                if (activationInfo != null && LoginFragment.this.isAdded()) {
                    activationInfo.setExtraActivationBundle(getArguments());
                    mView.setActivationInfo(activationInfo);
                }
            }
        }.execute();
    }

    /**
     * if there are changes in the configuration
     *
     * @param configuration the configuration change
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);

        mView.configChange(configuration);
        // Clearing the rendered flag keeps the splash from being treated as already drawn under
        // the new configuration before the views are rethemed.
        mView.getViewHolder().splash.setAlreadyRendered(false);
        mView.reThemeViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden here and again when the options menu is built, so it stays
        // hidden on this screen.
        getActionBar().hide();
    }

    @Override
    public void onStop() {
        ReportingUtils.leaveOpenScreenBreadcrumb(BREAD_CRUMB_NAME);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        hideActionBar();
    }

    @Override
    public void onDestroy() {
        ReportingUtils.leaveCloseScreenBreadcrumb(BREAD_CRUMB_NAME);
        // Reverts the pan mode set in onCreateView so the activity resizes for the keyboard again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mView.onDestroy();
        super.onDestroy();
    }

    public LoginViewPager getLoginViewPager() {
        // Valid only once onCreateView has created mView; the same holds for the other pager
        // methods below.
        return mView.getViewHolder().activationPager;
    }

    public void enableViewPager() {
        mView.enableViewPager();
    }

    public void disableViewPager() {
        mView.disableViewPager();
    }

    public int getCurrentViewPagerPagePosition() {
        return mView.getCurrentPagePosition();
    }

}
