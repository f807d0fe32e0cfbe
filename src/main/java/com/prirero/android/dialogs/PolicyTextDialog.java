package com.prirero.android.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;

/**
 * The text of a legal requirement that has no link. Callers add it over the content view, or show
 * it in a full-screen window of its own, with a back-stack entry, so it shows as a full page; the
 * toolbar's back arrow or Back closes it.
 */
public class PolicyTextDialog extends DialogFragment {

    public static final String TITLE_POLICY_ARG = "title_policy";
    public static final String TEXT_POLICY_ARG = "text_policy";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.policy_text_dialog, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        Toolbar toolbar = view.findViewById(R.id.policy_toolbar);
        toolbar.setTitle(args.getString(TITLE_POLICY_ARG));
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.back));
        toolbar.setNavigationOnClickListener(v -> close());

        TextView text = view.findViewById(R.id.policy_text);
        text.setText(args.getString(TEXT_POLICY_ARG));
        return view;
    }

    private void close() {
        if (getShowsDialog()) {
            dismiss();
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
