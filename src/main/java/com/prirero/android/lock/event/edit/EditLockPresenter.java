/*
 * Validates a lock-code change and saves it through the repository. The constructor reads the app
 * lock state and the lock settings to tell the view whether to show the app-lock alert and a digit
 * keyboard. savePassword clears old errors and runs every check, so several errors can show at
 * once. It saves only when no check failed, then hides the view and shows a toast once the
 * repository reports the save.
 */
package com.prirero.android.lock.event.edit;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;
import com.prirero.android.lock.event.data.LockDataRepository;

public class EditLockPresenter implements EditLockContract.UserActionListener {

	private static final String CODE_SAVED_TEXT = "event_lock.message.code_saved";
	private static final String PASSWORD_OLD_WRONG_TEXT = "event_lock.error.old_password_wrong";
	private static final String PASSWORD_EMPTY_TEXT = "event_lock.error.password_empty";
	private static final String PASSWORD_DIFFERENT_TEXT = "event_lock.error.password_different";
	private static final String PASSWORD_MIN_LENGTH_TEXT = "event_lock.error.password_length";
	private static final String PASSWORD_NEW_OLD_SAME_TEXT = "event_lock.error.same_old_password";

	private LockDataRepository lockDataRepository;
	private AppLockManager appLockManager;
	private TrHelper trHelper;
	private EditLockContract.View editView;

	public EditLockPresenter(@NonNull LockDataRepository lockDataRepository, @NonNull EditLockContract.View editView) {

		appLockManager = AppLockManager.getInstance();
		trHelper = TrHelper.getInstance();

		this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "lockDataRepository is NULL!");
		this.editView = Preconditions.checkNotNull(editView, "EditView is NULL!");

		// Both run inside the constructor, so the view's flags are set before
		// EditLockCodePreference builds its dialog arguments.
		showAppLockAlertEventually();
		setKeyboardType();
	}

	@VisibleForTesting
	public void showAppLockAlertEventually() {
		if (appLockManager.isLockEnabled()) editView.showAppLockAlert();
	}

	@VisibleForTesting
	public void setKeyboardType() {
		LockProperties lockProperties = lockDataRepository.getSettings();
		// Null settings leave the default keyboard; only the PIN lock type switches to digits.
		if (lockProperties != null && LockType.fromString(lockProperties.getLockType()).equals(LockType.PIN))
			editView.showDigitKeyboard();
	}

	@Override
	public void savePassword(String oldPassword, String password, String confirmPassword) {

		// Unlike setKeyboardType, null settings or user data here throw NullPointerException
		// instead of being skipped.
		LockProperties lockProperties = Preconditions.checkNotNull(lockDataRepository.getSettings(), "LockProperties cannot be NULL!");
		LockData lockData = Preconditions.checkNotNull(lockDataRepository.getUserData(), "LockData cannot be NULL!");

		String userPassword = lockData.getLockPassword();
		// Each failed check overwrites this with a translated message, and saving is attempted
		// only while it is still empty.
		String errorMessage = "";
		final int minLength = lockProperties.getMinLength();

		editView.clearErrors();

		// Are the passwords ok?
		if (!(userPassword.equals(oldPassword))) {
			errorMessage = trHelper.find(PASSWORD_OLD_WRONG_TEXT);
			editView.showError(LockFieldType.OLD_PASSWORD, errorMessage);
		}

		// Is this a valid password? Must be non empty and have at least minimum length.
		if (password.isEmpty()) {
			errorMessage = trHelper.find(PASSWORD_EMPTY_TEXT);
			editView.showError(LockFieldType.PASSWORD, errorMessage);
		}

		if (!password.equals(confirmPassword)) {
			errorMessage = trHelper.find(PASSWORD_DIFFERENT_TEXT);
			editView.showError(LockFieldType.CONFIRM_PASSWORD, errorMessage);
		}

		// With minLength 4, a matching old password and a new "12" confirmed as "12" fail only
		// here, so PASSWORD shows the length error and nothing is saved.
		if (password.length() < minLength) {
			errorMessage = trHelper.findAndFormat(PASSWORD_MIN_LENGTH_TEXT, minLength);
			editView.showError(LockFieldType.PASSWORD, errorMessage);
		}

		// Compares against the typed old password, not the stored one.
		if (password.equals(oldPassword)) {
			errorMessage = trHelper.find(PASSWORD_NEW_OLD_SAME_TEXT);
			editView.showError(LockFieldType.PASSWORD, errorMessage);
		}

		if (errorMessage.isEmpty()) {
			LockData userData = new LockData(password);
			lockDataRepository.saveUserData(userData, new LockDataRepository.SaveLockDataCallback() {

				@Override
				public void onLockDataSaved() {
					// Hiding and the toast wait for the repository's completion callback.
					editView.hide();
					editView.showToastMessage(trHelper.find(CODE_SAVED_TEXT));
				}
			});
		}
	}

	@VisibleForTesting
	public void setTrHelper(TrHelper trHelper) {
		this.trHelper = trHelper;
	}
}
