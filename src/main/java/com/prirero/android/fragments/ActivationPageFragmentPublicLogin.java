/*
 * Activation page whose button swaps the login screen for a public-login form. onCreateView
 * inflates the layout, sets the text and the button label from the page type through
 * translateBranding, and themes the button once the container theme arrives. A tap waits for a
 * visible activity, then passes the index, form, endpoint and translated title to a new
 * ActivationFormPublicLoginFragment. It then removes the fragment tagged login and adds the form
 * to the full-screen container, tagged by the page type.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivationInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ActivationPageFragmentPublicLogin extends ActivationPageFragment {

    protected Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View pageLayout = inflater.inflate(R.layout.fragment_activation_page_public_login, null);

        final TextView text = pageLayout.findViewById(R.id.text);

        button = pageLayout.findViewById(R.id.button);

        text.setText(ActivationHelper.translateBranding(type.text));

        button.setOnClickListener(v -> {
            // The transaction is deferred until AppHelper supplies a fragment manager for a
            // visible activity.
            AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
                // Without a form the user sees an error dialog and nothing else happens.
                if(type.form == null) {
                    new ErrorDialog().show(TrHelper.getInstance().findBundled("general.operation_failed"));
                    return;
                }

                Bundle bundle = new Bundle();

                bundle.putInt(ActivationPageFragment.INDEX_ARG, index);
                bundle.putSerializable("form", type.form);
                bundle.putString("endpoint", type.endpoint);
                bundle.putString("title", ActivationHelper.translateBranding(type.title));

                Fragment activationFormPublicLoginFragment = new ActivationFormPublicLoginFragment();
                activationFormPublicLoginFragment.setArguments(bundle);
                Fragment loginFragment = fragmentManager.findFragmentByTag("login");

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(loginFragment);
                // For any other type no fragment is added, but the removal of login is still
                // committed.
                if(type.getType() == ActivationInfo.Type.ThirdPartyLogin) {
                    fragmentTransaction.add(R.id.fullscreen_container, activationFormPublicLoginFragment,
                            "third_party_login");
                } else if(type.getType() == ActivationInfo.Type.PublicLogin) {
                    fragmentTransaction.add(R.id.fullscreen_container, activationFormPublicLoginFragment,
                            "public_login");
                }
                // Both types use the same back stack name, so popping reverses the removal and the
                // add together and brings login back.
                fragmentTransaction.addToBackStack("third_party_login");
                fragmentTransaction.commit();
            });
        });

        button.setText(ActivationHelper.translateBranding(type.title));

        themeViews();


        return pageLayout;
    }

    private void themeViews() {
       ThemeHelper
               .getInstance()
               .getContainerTheme()
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(theme -> {
                   JsonNode directives = theme.getNav("instantiation_nav");
                   // The button is themed only when the theme carries instantiation_nav
                   // directives; otherwise it keeps its layout styling.
                   if(directives != null) {
                       Themer.themeButton("button", button, directives);
                   }
               });
    }
}
