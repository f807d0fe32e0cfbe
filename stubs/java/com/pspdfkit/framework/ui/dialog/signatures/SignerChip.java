// Stand-in for the PDF SDK's signer chip (not served): called members only.
// Shows the display name of the signer chosen for a signature.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.signatures.signers.Signer;

public class SignerChip extends LinearLayout {

    private final TextView nameView;
    @Nullable private Signer signer;

    public SignerChip(Context context) {
        this(context, null);
    }

    public SignerChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        addView(nameView);
    }

    public void setSigner(@Nullable Signer signer) {
        this.signer = signer;
        nameView.setText(signer != null ? signer.getDisplayName() : "");
    }

    @Nullable
    public Signer getSigner() {
        return signer;
    }
}
