/*
 * Settings-screen preference that owns the change-lock-code dialog and acts as the view for an
 * EditLockPresenter. The constructor creates the presenter first, and the presenter may set the
 * keyboard and alert flags. The dialog is then built with those flags in its arguments. OK presses
 * reach the presenter through onOkPressed, and the presenter sends errors, dismissal and toasts
 * back through the View methods.
 */
package com.prirero.android.lock.event.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.event.data.Injection;

public class EditLockCodePreference extends DialogPreference implements EditLockContract.View {

	private EditLockCodeDialog editLockCodeDialog;
	private boolean showDigitKeyboard;
	private boolean showAppLockAlert;
	private EditLockContract.UserActionListener userActionListener;


	public EditLockCodePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		userActionListener = new EditLockPresenter(Injection.provideLockDataRepository(), this);
		setDialogLayoutResource(R.layout.edit_lock_code_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
		// Must run after the presenter is created, because the presenter's constructor sets
		// showDigitKeyboard and showAppLockAlert, and their values are copied into the dialog
		// arguments here; later calls do not change the dialog.
		initDialog();
	}

	private void initDialog() {
		editLockCodeDialog = new EditLockCodeDialog();
		Bundle bundle = new Bundle();
		bundle.putString(EditLockCodeDialog.KEY_ARG, getKey());
		bundle.putBoolean(EditLockCodeDialog.SHOW_DIGIT_KEYBOARD_ARG, showDigitKeyboard);
		bundle.putBoolean(EditLockCodeDialog.SHOW_APP_LOCK_ALERT_ARG, showAppLockAlert);
		editLockCodeDialog.setArguments(bundle);
	}

	public EditLockCodeDialog getDialog() {
		return editLockCodeDialog;
	}

	public void onOkPressed(String oldPassword, String newPassword, String newPasswordConfirm) {
		userActionListener.savePassword(oldPassword, newPassword, newPasswordConfirm);
	}

	@Override
	public void hide() {
		editLockCodeDialog.dismiss();
	}

	@Override
	public void showDigitKeyboard() {
		// Only sets the flag, which reaches the dialog through initDialog's arguments.
		showDigitKeyboard = true;
	}

	@Override
	public void showError(LockFieldType field, String errorMessage) {
		editLockCodeDialog.showError(field, errorMessage);
	}

	@Override
	public void clearErrors() {
		editLockCodeDialog.clearErrors();
	}

	@Override
	public void showToastMessage(final String message) {
		// Post the toast on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showAppLockAlert() {
		showAppLockAlert = true;
	}
}
