package com.prirero.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.ActivationRenderValues;
import com.prirero.android.utils.PrireRoLog;

/**
 * Login pager page for single sign-on: its button opens the page's endpoint in a browser tab.
 * The identity provider ends the flow with an activation deep link ("act"), which the activity
 * turns into a sync of the event.
 */
public class ActivationPageFragmentSso extends ActivationPageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the public-login layout, which has the same text and button ids.
        final View pageLayout = inflater.inflate(R.layout.fragment_activation_page_public_login, null);

        final TextView text = pageLayout.findViewById(R.id.text);
        final Button button = pageLayout.findViewById(R.id.button);

        text.setText(ActivationHelper.translateBranding(type.text));
        button.setText(ActivationHelper.translateBranding(type.title));
        button.setOnClickListener(v -> openSsoPage());

        return pageLayout;
    }

    private void openSsoPage() {
        // Without an endpoint the button only logs and does nothing.
        if (Strings.isNullOrEmpty(type.endpoint)) {
            PrireRoLog.w(TAG, "SSO page without endpoint");
            return;
        }
        // The endpoint may hold mustache keys (scheme, branding, device id).
        Uri uri = Uri.parse(MustacheHelper.execute(type.endpoint, new ActivationRenderValues()));
        // A Custom Tab is tried first. If no activity can handle it, the URI goes to a plain
        // ACTION_VIEW intent.
        try {
            new CustomTabsIntent.Builder().build().launchUrl(getActivity(), uri);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
