/*
 * Links a signer popup list to an AddSignatureView. Picking a signer makes it the view's
 * selection, removing one clears the selection, and either way the popup window closes.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.widget.PopupWindow;

/**
 * Applies the signer picked in the popup list and dismisses the popup window.
 */
final class PopupSignerListener implements SignerPopupList.SignerSelectionListener {

    final AddSignatureView view;
    final PopupWindow popupWindow;

    PopupSignerListener(final AddSignatureView view, final PopupWindow popupWindow) {
        this.view = view;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onSignerSelected(@NonNull final String signerIdentifier) {
        view.setSignerIdentifier(signerIdentifier);
        popupWindow.dismiss();
    }

    @Override
    public void onSignerDeleted() {
        // A null identifier clears the selection and empties the chip.
        view.setSignerIdentifier(null);
        popupWindow.dismiss();
    }
}
