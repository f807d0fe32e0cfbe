// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Asks for the password of an encrypted document. */
public class PdfPasswordView extends LinearLayout {
    private final EditText passwordField;

    public PdfPasswordView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        passwordField = new EditText(context);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(passwordField);
    }

    @NonNull
    public String getPassword() {
        return passwordField.getText().toString();
    }
}
