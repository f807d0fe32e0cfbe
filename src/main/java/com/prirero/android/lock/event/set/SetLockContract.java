/*
 * Declares the two sides of the set-lock screen: a view that shows messages and per-field errors
 * and can remove itself, and a listener that receives the entered password and its confirmation.
 */
package com.prirero.android.lock.event.set;

import android.support.annotation.NonNull;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.lock.data.LockFieldType;

public interface SetLockContract {

    interface View {

        void showToastMessage(@NonNull String message);

        void dismiss(@NonNull final ViewDismissedCallback callback);

        void showError(@NonNull LockFieldType lockFieldType, @NonNull String message);

        void clearErrors();

        /**
         * Receives the hosting activity once the view has been removed, so follow-up work can run
         * against it.
         */
        interface ViewDismissedCallback {
            void onDismissed(@NonNull PrireRoActivity prireRoActivity);
        }

    }

    interface UserActionListener {
        void savePassword(@NonNull String password, @NonNull String confirmPassword);
    }

}
