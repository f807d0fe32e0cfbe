/*
 * Adds a participant field to the standard code page. Instead of the standard sync start, it opens
 * the sync screen with the code plus the field's name and value. onCreateView builds on the
 * parent's view, sendCode adds its own check before the parent's checks, and activate replaces the
 * parent's start.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.ActivationPlus;

/**
 * Standard page with a second field: the participant proves who they are with a value of their
 * record (the page's "pax_field", e.g. a last name), sent along with the code.
 */
public class ActivationPageFragmentStandardPlus extends ActivationPageFragmentStandard {

    protected EditText paxFieldEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the plus layout through getLayoutId, so the pax_field view is there.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        paxFieldEditText = view.findViewById(R.id.pax_field);
        paxFieldEditText.setHint(ActivationHelper.translateBranding(type.paxFieldLabel));

        Bundle extraActivationBundle = getArguments().getBundle(EXTRA_ACTIVATION_BUNDLE_ARG);
        if (extraActivationBundle != null) {
            // After a failed activation, the participant value it came back with is filled in
            // again, like the code.
            paxFieldEditText.setText(extraActivationBundle.getString(SyncFragment.PAX_FIELD_VALUE_ARG));
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activation_page_standard_plus;
    }

    @Override
    protected void sendCode() {
        // Checked before the parent's checks, so an empty value stops sending before the code and
        // policies are looked at.
        if (Strings.isNullOrEmpty(paxFieldEditText.getText().toString().trim())) {
            paxFieldEditText.setError(mTrHelper.findBundled("instantiation.empty_pax_field"));
            return;
        }
        paxFieldEditText.setError(null);
        super.sendCode();
    }

    @Override
    protected void activate(String code) {
        // The value is read when activate is called, not later when the deferred block runs.
        final ActivationPlus activationPlus = new ActivationPlus(type.paxField, paxFieldEditText.getText().toString().trim());
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            // Offline, only the dialog is shown and no fragment is touched, so the page stays as
            // it was.
            if (!NetworkHelper.isOnline()) {
                new NoInternetDialog().show(currentFragmentManager, "no_internet_dialog");
                return;
            }
            // The back stack is cleared first; the removals and the new sync fragment then go in a
            // single commit.
            FragmentHelper.clearFragmentsBackStack(currentFragmentManager);
            FragmentTransaction transaction = currentFragmentManager.beginTransaction();
            // Like SyncFragment.startSyncFragmentWithActCode: the login screen in the sync
            // container and any full-screen fragment make way for the sync screen.
            Fragment previousSyncFragment = currentFragmentManager.findFragmentById(R.id.sync_container);
            if (previousSyncFragment != null) {
                transaction.remove(previousSyncFragment);
            }
            Fragment previousFullscreenFragment = currentFragmentManager.findFragmentById(R.id.fullscreen_container);
            if (previousFullscreenFragment != null) {
                transaction.remove(previousFullscreenFragment);
            }
            // The new sync fragment carries both the code and the participant data; it is added
            // under the tag "sync".
            transaction.add(R.id.sync_container, SyncFragment.newInstanceWithActivationPlus(code, activationPlus), "sync");
            transaction.commit();
        });
    }
}
