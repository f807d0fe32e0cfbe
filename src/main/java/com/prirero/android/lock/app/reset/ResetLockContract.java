/*
 * Pairs the reset-lock screen's View, which shows texts and toasts or hides itself, with the
 * listener that receives its user actions.
 */
package com.prirero.android.lock.app.reset;

public interface ResetLockContract {

    interface View {

        void showTitleText(String titleText);

        void showMessageText(String messageText);

        void showToastMessage(String message);

        void hide();

    }

    interface UserActionListener {

        void sendResetEmail();

        void loadUserDocument();

        void loadViewText();
    }

}
