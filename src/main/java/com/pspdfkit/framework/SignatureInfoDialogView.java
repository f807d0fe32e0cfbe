/*
 * A signature information panel inflated into a themed context, with a title view placed first in
 * the content container. setStatus colors and labels the title for the error, warning and valid
 * outcomes, and setSummary fills the text under it. The summary, throbber and container views are
 * exposed as public fields, and the positive button reports dismissal to the listener given at
 * construction.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.signatures.ValidationStatus;

/**
 * Dialog showing the information of a signature.
 */
@SuppressLint("ViewConstructor")
public final class SignatureInfoDialogView extends FrameLayout {

    /**
     * The theme attribute and fallback style that the constructor resolves into a
     * ContextThemeWrapper.
     */
    public static final int themeAttr = R.attr.pspdf__sharingDialogStyle;
    public static final int themeStyle = R.style.pspdf__SharingDialog;

    @NonNull public final ViewGroup contentContainer;
    /**
     * This class never shows or hides the throbber itself.
     */
    @NonNull public final View throbber;
    @NonNull public final TextView summaryView;
    @NonNull public final SignatureInfoTitleView titleView;

    @NonNull private final View rootView;

    public SignatureInfoDialogView(@NonNull Context context, @NonNull final DismissListener listener) {
        // The theme comes from the sharing dialog attribute, with a fallback style.
        super(new ContextThemeWrapper(context, ThemeHelper.resolveStyleResource(context, themeAttr, themeStyle)));

        // This inflates with the themed context from super.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signature_info_dialog, this, true);
        contentContainer = rootView.findViewById(R.id.pspdf__signature_info_content);
        throbber = rootView.findViewById(R.id.pspdf__signature_info_throbber);
        summaryView = rootView.findViewById(R.id.pspdf__signature_info_summary);
        // The title view is built with the themed context, so it gets the same dialog theme as the
        // inflated layout.
        titleView = new SignatureInfoTitleView(getContext());

        // Add the title view.
        contentContainer.addView(titleView, 0);

        // Add click listener to the positive button that triggers dismissal.
        View positiveButton = rootView.findViewById(R.id.pspdf__positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this view, and the button leaves any dismissal to it.
                listener.onDismiss(SignatureInfoDialogView.this);
            }
        });
    }

    /**
     * Listener that should be notified when the dialog is dismissed.
     */
    public interface DismissListener {

        /**
         * Called when the user clicks the dismiss button.
         *
         * @param dialog The dialog that was dismissed.
         */
        void onDismiss(@NonNull SignatureInfoDialogView dialog);
    }

    /**
     * Sets the validation status.
     *
     * @param status New status.
     */
    public final void setStatus(@NonNull ValidationStatus status) {
        // Any status other than these three leaves the title unchanged.
        switch (status) {
            // Every branch sets the background color, then the text color, then the title, each
            // resolved against the current context.
            case ERROR:
                titleView.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
                titleView.setTitleTextColor(Color.WHITE);
                // Each title gets a symbol prefix, and the title text color is chosen for contrast
                // with its background.
                titleView.setTitle(String.format("\u2718 %s", ResourceStrings.getLocalizedString(getContext(), R.string.pspdf__digital_signature_invalid, null)));
                break;
            case WARNING:
                titleView.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_yellow));
                titleView.setTitleTextColor(Color.BLACK);
                // The warning title uses black text, while the error and valid titles use white.
                titleView.setTitle(String.format("\u26a0\ufe0e %s", ResourceStrings.getLocalizedString(getContext(), R.string.pspdf__digital_signature_valid_warnings, null)));
                break;
            case VALID:
                titleView.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_green));
                titleView.setTitleTextColor(Color.WHITE);
                titleView.setTitle(String.format("\u2714 %s", ResourceStrings.getLocalizedString(getContext(), R.string.pspdf__digital_signature_valid, null)));
                break;
        }
    }

    public final void setSummary(@NonNull CharSequence text) {
        // Replaces only the summary text; the title and the throbber are left unchanged.
        summaryView.setText(text);
    }
}
