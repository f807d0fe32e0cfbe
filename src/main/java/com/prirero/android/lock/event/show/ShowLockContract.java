/*
 * Declares the two sides of the lock screen: View holds the UI operations the presenter drives,
 * and UserActionListener holds the requests the view forwards from user input and its lifecycle.
 */
package com.prirero.android.lock.event.show;

import com.prirero.android.PrireRoActivity;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ShowLockContract {

    interface View {
        void dismiss(ViewDismissedCallback callback);

        void showError(String errorMessage);

        void showFingerprintDialogOnResume(boolean showDialogOnResume);

        void disableFingerprintAuth();

        void showToastMessage(String message);

        /**
         * Called once the view has removed itself, so the caller can continue working with the
         * hosting activity.
         */
        interface ViewDismissedCallback {
            void onDismissed(PrireRoActivity prireRoActivity);
        }

    }


    interface UserActionListener {

        void loadLockProperties();

        void authenticateWithPassword(String password);

        void forgotPassword();

        void leftAttempts();

        void fingerprintAvailable();

    }
}
