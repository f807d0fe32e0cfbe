/*
 * Pairs the edit-lock-code view and presenter interfaces: the view exposes display operations the
 * presenter drives, and the presenter receives the user's request to save a new password.
 */
package com.prirero.android.lock.event.edit;

import com.prirero.android.lock.data.LockFieldType;

public interface EditLockContract {

	interface View {

		void hide();

		void showDigitKeyboard();

		void showError(final LockFieldType field, final String errorMessage);

		void clearErrors();

		void showToastMessage(String message);

		void showAppLockAlert();
	}

	interface UserActionListener {

		void savePassword(String oldPassword, String password, String confirmPassword);
	}
}
