/*
 * Shows a pager page with only the page type's title and text, each passed through the branding
 * translation.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.ActivationHelper;

/**
 * Login pager page that only shows a title and a text (e.g. a welcome or help page).
 */
public class ActivationPageFragmentText extends ActivationPageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment's container.
        final View pageLayout = inflater.inflate(R.layout.fragment_activation_page_text, null);

        final TextView title = pageLayout.findViewById(R.id.title);
        final TextView text = pageLayout.findViewById(R.id.text);

        title.setText(ActivationHelper.translateBranding(type.title));
        text.setText(ActivationHelper.translateBranding(type.text));

        return pageLayout;
    }
}
