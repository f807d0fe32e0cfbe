/*
 * Defines the two-way contract for the app lock screen: the view forwards user actions to the
 * presenter through UserActionListener, and the presenter decides what the view shows through
 * View.
 */
package com.prirero.android.lock.app.show;

import com.prirero.android.PrireRoActivity;

public interface ShowLockContract {

    interface UserActionListener {

        void loadLockProperties();

        /**
         * Receives the raw text of the password field; an empty field is passed as an empty
         * string.
         */
        void authenticateWithPassword(String insertedPassword);

        void loadUserDocument();

        void fingerprintAvailable();

        void dialogDismissed();
    }

    interface View {

        void setToolbarMenuResetMode();

        void showAlertText(String alert);

        void showForgotPasswordText(String forgot);

        void showEditCodeText(String editCode);

        void showPasswordHint(String hint);

        void showFingerprintText(String fingerprint);

        /**
         * When the lock screen has finished closing, it hands the hosting activity to the
         * callback.
         */
        void dismiss(ViewDismissedCallback viewDismissedCallback);

        void showError(String errorMessage);

        void showFingerprintDialogOnResume(boolean fingerprint);

        void disableFingerprintAuth();

        void disableRecoverPassword();

        void showToastMessage(String fingerprintSettings);

        void hidePasswordField();

        void disableTouchListener();

        void clearError();

        /**
         * Lets the view chain one step after an animation finishes.
         */
        interface AnimationEndedCallback {

            void onAnimationEnd();
        }

        interface ViewDismissedCallback {

            void onDismissed(PrireRoActivity activity);
        }
    }
}
