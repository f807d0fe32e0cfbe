/*
 * Shows one stored signature in a checkable row, with the drawn signature in one half and its
 * signer's chip in the other. setSignature looks up the signer by the signature's identifier in
 * SignatureManager's signers and hides the chip when none matches. Checking switches the
 * background between a theme color and the theme's selectable item background.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureView;
import com.pspdfkit.framework.ui.dialog.signatures.SignerChip;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.signers.Signer;

public final class SignatureListItem extends LinearLayout implements Checkable {
    @Nullable private Signature signature;
    private int selectedBackgroundRes;
    private int selectedBackgroundColor;

    private SignatureView signatureView;
    private SignerChip signerChip;

    private boolean checked = false;

    public SignatureListItem(Context context) {
        super(context);

        final Context themeContext = getContext();
        LayoutInflater.from(themeContext).inflate(R.layout.pspdf__signature_list_item, this, true);

        setGravity(Gravity.CENTER_VERTICAL);

        // With a weight sum of 2 and weight 1 for each of the two containers below, each takes
        // half the width; their width of 0 lets the weight decide.
        setWeightSum(2f);
        setOrientation(LinearLayout.HORIZONTAL);

        // Set weights on containers.
        signatureView = findViewById(R.id.pspdf__signature_view);
        signatureView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        signerChip = findViewById(R.id.pspdf__signer_chip);
        findViewById(R.id.pspdf__signer_chip_container).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

        // Grab the default item background.
        TypedValue typedValue = new TypedValue();
        themeContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        selectedBackgroundRes = typedValue.resourceId;
        // Checked rows use this theme color, which falls back to a color resource when the
        // attribute is not set.
        selectedBackgroundColor = ThemeHelper.getThemeColor(getContext(), R.attr.pspdf__signatureListSelectedItemBackground, R.color.pspdf__color_translucent);
    }

    public final void setSignature(@Nullable Signature signature) {
        this.signature = signature;

        signatureView.setSignature(signature);

        final String signerIdentifier = signature == null ? null : signature.getSignerIdentifier();
        // A null signature, a missing identifier or an identifier absent from the signers map all
        // hide the chip.
        final Signer signer = signerIdentifier == null ? null : (Signer) SignatureManager.getSigners().get(signerIdentifier);
        if (signer != null) {
            signerChip.setSigner(signer);
            signerChip.setVisibility(VISIBLE);
        } else {
            signerChip.setVisibility(GONE);
        }
    }

    //region Checkable

    @Override
    public final void setChecked(final boolean checked) {
        this.checked = checked;
        // The row starts unchecked, but no background is applied until setChecked is first called.
        if (isChecked()) {
            setBackgroundColor(selectedBackgroundColor);
        } else {
            setBackgroundResource(selectedBackgroundRes);
        }
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    //endregion
}
