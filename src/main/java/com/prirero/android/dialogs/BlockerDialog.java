/*
 * Shows a modal message built from fragment arguments, rendered either as HTML or as unescaped
 * plain text with clickable web links, and reports the user's choice to a listener. onCreateDialog
 * reads the title, the message, two button labels and an integer from the arguments. The positive
 * button hands that integer back through onBlockerAgreed, and the negative button calls
 * onBlockerNotAgreed. The fragment is retained, and onDestroyView keeps the retained dialog from
 * closing when its view is torn down.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.google.common.base.Verify;
import com.prirero.android.R;

import org.apache.commons.lang3.StringEscapeUtils;

public class BlockerDialog extends DialogFragment {
    public static final String TITLE_ARG            = "title";
    public static final String MESSAGE_ARG          = "message";
    public static final String CANCEL_BUTTON_TEXT_ARG   = "cancel_button_text";
    public static final String NEXT_BUTTON_TEXT_ARG     = "next_button_text";
    public static final String CPT_ARG             = "cpt";

    /**
     * Set through setListener and checked only when a button is tapped, so it may be attached
     * after the dialog is created.
     */
    private BlockerDialogListener blockerDialogListener;

    public void setListener(BlockerDialogListener blockerDialogListener) {
        this.blockerDialogListener = blockerDialogListener;
    }

    public interface BlockerDialogListener {
        void onBlockerAgreed(int userCPT);

        void onBlockerNotAgreed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        final String title = getArguments().getString(TITLE_ARG);
        String message = getArguments().getString(MESSAGE_ARG);
        String cancelButtonText = getArguments().getString(CANCEL_BUTTON_TEXT_ARG);
        String nextButtonText = getArguments().getString(NEXT_BUTTON_TEXT_ARG);
        // getInt yields 0 when the argument is absent; the value is passed unchanged to
        // onBlockerAgreed.
        final int cpt = getArguments().getInt(CPT_ARG);

        //check if its either plaintext or html
        Spanned htmlText = null;
        SpannableString htmlMessage = null;
        // The message argument must be present. Any text containing both '<' and '>' anywhere, in
        // any order, is treated as HTML, so "Read <b>this</b>" goes through Html.fromHtml. "a < b"
        // takes the plain-text path, where unescapeJava turns a backslash followed by n into a
        // real newline.
        if (message.contains("<") && message.contains(">")) {
            //this is an html!
            htmlText = Html.fromHtml(message);
        } else {
            //this just a plaintext!
            htmlMessage = SpannableString.valueOf(StringEscapeUtils.unescapeJava(message));
        }

        TextView messageContent = new TextView(getContext());
        messageContent.setPadding(
                (int) this.getResources().getDimension(R.dimen.blocker_padding),
                (int) this.getResources().getDimension(R.dimen.blocker_padding),
                (int) this.getResources().getDimension(R.dimen.blocker_padding),
                (int) this.getResources().getDimension(R.dimen.blocker_padding));
        if (htmlText != null) {
            messageContent.setText(htmlText);
        } else {
            // Plain text gets its web URLs turned into clickable spans here; HTML text relies on
            // its own anchor tags.
            Linkify.addLinks(htmlMessage, Linkify.WEB_URLS);
            messageContent.setText(htmlMessage);
        }

        // Needed for either kind of link span to react to taps.
        messageContent.setMovementMethod(LinkMovementMethod.getInstance());

        return (new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(messageContent)
                .setNegativeButton(cancelButtonText, (dialog, which) -> {
                    Verify.verifyNotNull(blockerDialogListener, "BlockerDialogListener is NULL!");
                    blockerDialogListener.onBlockerNotAgreed();
                })
                .setPositiveButton(nextButtonText, (dialog, which) -> {
                    Verify.verifyNotNull(blockerDialogListener, "BlockerDialogListener is NULL!");
                    blockerDialogListener.onBlockerAgreed(cpt);
                })
                .create()
        );
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the teardown of a retained fragment's view from
        // closing its dialog during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
