/*
 * Drives the branding dialog by filling in the translated title and subtitle, and on confirm by
 * asking the branding manager whether the typed branding exists. On success it stores the branding
 * and closes the dialog; on failure it restores the input and shows an error toast. The View is
 * required at construction, while the manager and the translation helper are shared singletons.
 */
package com.prirero.android.branding.set;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.branding.manager.BrandingManager;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.helpers.TrHelper;

public class SetBrandingPresenter implements SetBrandingContract.UserActionListener {

    /**
     * Keys looked up through trHelper.findBundled for the dialog texts and for the failure toast.
     */
    public static final String DIALOG_TITLE_KEY = "rebranding.rebranding_labels.rebrand_title";
    public static final String DIALOG_SUBTITLE_KEY = "rebranding.rebranding_labels.rebrand_subtitle";
    public static final String BRAND_ERROR_TEXT_KEY = "rebranding.brand_error_text";

    private SetBrandingContract.View view;
    private BrandingManagerImpl brandingManager;
    private TrHelper trHelper;

    public SetBrandingPresenter(SetBrandingContract.View view) {
        this.brandingManager = BrandingManagerImpl.getInstance();
        this.trHelper = TrHelper.getInstance();
        this.view = Preconditions.checkNotNull(view, "View is NULL!");
    }

    @Override
    public void setup() {
        view.setTitle(trHelper.findBundled(DIALOG_TITLE_KEY));
        view.setSubtitle(trHelper.findBundled(DIALOG_SUBTITLE_KEY));
    }

    @Override
    public void setBranding(@NonNull String branding, @NonNull SetBrandingContract.View.BrandingViewListener brandingViewListener) {
        Preconditions.checkNotNull(branding, "Branding string is NULL!");
        Preconditions.checkNotNull(brandingViewListener, "BrandingViewListener is NULL!");

        // Input, progress and buttons switch before the check starts so the user cannot submit
        // again while it is pending, and onFailure reverses all three.
        view.hideInputText();
        view.showProgressBar();
        view.disableButtons();

        brandingManager.checkIfBrandingExist(branding, new BrandingManager.CheckBrandingCallback() {
            @Override
            public void onSuccess() {
                // The branding is stored before the dialog closes, and only then is the caller's
                // listener notified.
                brandingManager.setRebranding(branding);
                view.closeView();
                brandingViewListener.onConfirmed();
            }

            @Override
            public void onFailure() {
                view.hideProgressBar();
                view.showInputText();
                view.enableButtons();
                view.showToastMessage(trHelper.findBundled(BRAND_ERROR_TEXT_KEY));
            }
        });

    }

    @Override
    public void cancelOperation() {
        view.closeView();
    }

}
