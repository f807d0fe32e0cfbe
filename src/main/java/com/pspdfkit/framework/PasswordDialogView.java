/*
 * Builds a password prompt from an inflated layout and forwards its sign and cancel clicks to an
 * optional PasswordListener. A text watcher enables the sign button only while the field holds
 * non-whitespace text. The text handed to the listener is the raw field content and is not
 * trimmed. The listener can be set or cleared at any time, and clicks made while none is set are
 * dropped.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pspdfkit.R;

public final class PasswordDialogView extends FrameLayout {

    /**
     * Receives the outcome of the prompt; onPasswordEntered gets the field text exactly as typed,
     * including any leading or trailing spaces.
     */
    public interface PasswordListener {
        void onPasswordCanceled();

        void onPasswordEntered(@NonNull final String password);
    }

    @NonNull
    public TextInputEditText passwordEditText;
    /**
     * Left public so callers can switch between the throbber and the text container while a
     * password is being checked.
     */
    public View throbber;
    public View textContainer;
    @Nullable
    private PasswordListener listener;
    private TextView signButton;

    /**
     * Exposed for callers; the constructor applies neither of these style constants.
     */
    public static final int defaultStyleAttr = R.attr.pspdf__sharingDialogStyle;
    public static final int defaultStyleRes = R.style.pspdf__SharingDialog;

    public PasswordDialogView(@NonNull Context context) {
        super(context);

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.pspdf__signature_list_dialog, this, true);
        textContainer = dialogView.findViewById(R.id.pspdf__signature_text_container);
        passwordEditText = dialogView.findViewById(R.id.pspdf__signature_password_edittext);
        // Make sure sign button can only be clicked after password was entered.
        passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes a field holding only spaces, such as "   ", count as empty, which
                // keeps the sign button disabled.
                final boolean emptyText = s.toString().trim().length() == 0;
                if (emptyText) {
                    signButton.setEnabled(false);
                } else {
                    signButton.setEnabled(true);
                }
            }
        });
        throbber = dialogView.findViewById(R.id.pspdf__signature_throbber);
        signButton = dialogView.findViewById(R.id.pspdf__signature_sign_button);
        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click made before setListener is called, or after it is cleared, does nothing.
                if (listener != null) {
                    listener.onPasswordEntered(passwordEditText.getText().toString());
                }
            }
        });

        // Add cancel button listening.
        dialogView.findViewById(R.id.pspdf__signature_sign_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only notifies the listener; hiding or dismissing the view is left to the
                // listener.
                if (listener != null) {
                    listener.onPasswordCanceled();
                }
            }
        });
    }

    /**
     * Passing null detaches the listener, so both buttons do nothing when clicked.
     */
    public final void setListener(@Nullable PasswordListener listener) {
        this.listener = listener;
    }
}
