/*
 * Declares the contract between the set-lock screen and its presenter: the view shows texts,
 * hints, per-field errors and a keyboard chosen by lock type, and the listener loads lock
 * properties and saves a password with its confirmation.
 */
package com.prirero.android.lock.app.set;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockType;

public interface SetLockContract {

    interface View {

        void showTitleText(String titleText);

        void showSubtitleText(String subtitleText);

        void showPasswordHint(String passwordHint);

        void showPasswordConfirmHint(String hintConfirmPassword);

        void showToastMessage(String message);

        void showKeyboard(LockType lockType);

        void showError(LockFieldType fieldType, String errorText);

        /**
         * The caller is notified through onDismissed, which receives a PrireRoActivity.
         */
        void dismiss(ViewDismissedCallback viewDismissedCallback);

        void clearErrors();

        interface ViewDismissedCallback {

            void onDismissed(PrireRoActivity activity);
        }

        interface AnimationEndedCallback {

            void onAnimationEnd();
        }
    }

    interface UserActionListener {

        void loadLockProperties();

        void savePassword(String password, String passwordConfirm);
    }

}
