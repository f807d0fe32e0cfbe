/*
 * Defines the two sides of the branding dialog: the View that the presenter drives to show text,
 * progress, buttons and messages, and the UserActionListener that receives setup, confirm and
 * cancel actions from the view.
 */
package com.prirero.android.branding.set;

import android.support.annotation.NonNull;

public interface SetBrandingContract {

    interface View {

        /**
         * Callback told once a branding value has been accepted.
         */
        interface BrandingViewListener {
            void onConfirmed();
        }

        void setTitle(String title);

        void setSubtitle(String subtitle);

        void registerBrandingViewListener(@NonNull BrandingViewListener brandingViewListener);

        void showToastMessage(@NonNull String message);

        void closeView();

        void showInputText();

        void hideInputText();

        void showProgressBar();

        void hideProgressBar();

        void disableButtons();

        void enableButtons();

    }

    interface UserActionListener {

        void setup();

        void setBranding(@NonNull String branding, @NonNull View.BrandingViewListener brandingViewListener);

        void cancelOperation();

    }

}
