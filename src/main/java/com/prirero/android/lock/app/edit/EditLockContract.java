/*
 * Defines the interface pair for editing a lock password: a View that displays text, hints,
 * per-field errors and a keyboard for a lock type, and a listener that receives the user's
 * actions.
 */
package com.prirero.android.lock.app.edit;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockType;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface EditLockContract {

    interface View {
        void clearErrors();
        void hide();
        /**
         * The field argument tells the view which input the message belongs to.
         */
        void showError(LockFieldType field, String errorMessage);
        void showKeyboard(LockType lockType);
        void showToastMessage(String message);
        void showTitle(String text);
        void showSubtitle(String text);
        void showOldPasswordHint(String text);
        void showNewPasswordHint(String text);
        void showConfirmNewPasswordHint(String text);
        void setOnDismissListener(@NonNull DialogInterface.OnDismissListener listener);
    }

    interface UserActionListener {
        void loadProperties();
        /**
         * Receives the raw text of all three password inputs.
         */
        void savePassword(String oldPassword, String newPassword, String newConfirmPassword);
    }
}
