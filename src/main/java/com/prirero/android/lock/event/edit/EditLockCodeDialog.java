/*
 * Preference dialog for changing the event lock code with old, new and confirm password fields.
 * onBindDialogView reads the arguments, finds the views and sets translated hints, keyboard types
 * and the app-lock alert mode. onClick records the pressed button, and onDismiss reads it: after a
 * positive click outside alert mode, the three entered strings go to
 * EditLockCodePreference.onOkPressed. The preference can call back into showError and clearErrors.
 * showError re-shows the dialog captured in onDismiss so the user can correct their input.
 */
package com.prirero.android.lock.event.edit;

import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockFieldType;

public class EditLockCodeDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

	public static final String KEY_ARG = "key";
	public static final String SHOW_DIGIT_KEYBOARD_ARG = "showDigitKeyboard";
	public static final String SHOW_APP_LOCK_ALERT_ARG = "showAppLockAlert";
	/**
	 * Fixed, untranslated text that replaces the subtitle when the app lock is active.
	 */
	private static final String APP_LOCK_ENABLED_ERROR_MSG = "App lock is set, event lock is disabled";
	private static final String PASSWORD_OLD_HINT_TEXT = "event_lock.label.old_password";
	private static final String PASSWORD_NEW_HINT_TEXT = "event_lock.label.new_password";
	private static final String PASSWORD_CONFIRM_HINT_TEXT = "event_lock.label.confirm_new_password";
	private static final String SUBTITLE_TEXT = "event_lock.label.subtitle";

	private TextInputLayout oldPasswordTextInputLayout;
	private TextInputLayout newPasswordTextInputLayout;
	private TextInputLayout newPasswordConfirmTextInputLayout;
	private TextInputEditText oldPasswordTextInputEditText;
	private TextInputEditText newPasswordTextInputEditText;
	private TextInputEditText newPasswordConfirmTextInputEditText;
	/**
	 * Set only in onDismiss, so it is null until the first dismissal and showError cannot re-show
	 * the dialog before then.
	 */
	private AlertDialog alertDialog;
	private TextView editLockSubtitleTextView;
	private boolean showDigitKeyboard;
	private boolean showAppLockAlert;
	/**
	 * Last button from onClick, read by onDismiss and reset to 0 after a positive submit so that a
	 * later dismissal without a click does not submit again.
	 */
	private int whichButtonClicked;

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Missing arguments read as false, which means a normal dialog with a text keyboard.
		showDigitKeyboard = getArguments().getBoolean(SHOW_DIGIT_KEYBOARD_ARG);
		showAppLockAlert = getArguments().getBoolean(SHOW_APP_LOCK_ALERT_ARG);

		oldPasswordTextInputLayout = view.findViewById(R.id.oldPasswordTextInputLayout);
		newPasswordTextInputLayout = view.findViewById(R.id.newPasswordTextInputLayout);
		newPasswordConfirmTextInputLayout = view.findViewById(R.id.newPasswordConfirmTextInputLayout);
		oldPasswordTextInputEditText = view.findViewById(R.id.oldPasswordTextInputEditText);
		newPasswordTextInputEditText = view.findViewById(R.id.newPasswordTextInputEditText);
		newPasswordConfirmTextInputEditText = view.findViewById(R.id.newPasswordConfirmTextInputEditText);
		editLockSubtitleTextView = view.findViewById(R.id.event_lock_subtitle);

		// Order matters: translations set the subtitle first, so in alert mode showAppLockAlert's
		// message overwrites it.
		setI18NTranslations();
		useDigitKeyboard();
		showAppLockAlert();
	}

	private void useDigitKeyboard() {
		// Only the new and confirm fields switch to a numeric keyboard; the old password always
		// stays a text password.
		if (showDigitKeyboard) {
			oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

			newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// TYPE_CLASS_NUMBER does not mask input by itself, so the password transformation is
			// applied explicitly to hide the digits.
			newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

			newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

			newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

			newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void showAppLockAlert() {
		if (showAppLockAlert) {
			// In alert mode all three inputs are hidden and onDismiss ignores the positive button,
			// so the dialog becomes a plain message.
			oldPasswordTextInputLayout.setVisibility(View.GONE);
			newPasswordTextInputLayout.setVisibility(View.GONE);
			newPasswordConfirmTextInputLayout.setVisibility(View.GONE);
			editLockSubtitleTextView.setText(APP_LOCK_ENABLED_ERROR_MSG);
		}
	}

	private void setI18NTranslations() {
		// Set I18N translations.
		final TrHelper trHelper = TrHelper.getInstance();
		oldPasswordTextInputLayout.setHint(trHelper.find(PASSWORD_OLD_HINT_TEXT));
		newPasswordTextInputLayout.setHint(trHelper.find(PASSWORD_NEW_HINT_TEXT));
		newPasswordConfirmTextInputLayout.setHint(trHelper.find(PASSWORD_CONFIRM_HINT_TEXT));
		editLockSubtitleTextView.setText(trHelper.find(SUBTITLE_TEXT));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The parent records the positive result; the button is also stored because submission
		// happens in onDismiss, not onDialogClosed.
		super.onClick(dialog, which);

		whichButtonClicked = which;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		alertDialog = (AlertDialog) dialog;

		// If the positive button was clicked, we are ok with the password — Call
		//  the dialog's positive callback.
		if (!showAppLockAlert && whichButtonClicked == DialogInterface.BUTTON_POSITIVE) {
			whichButtonClicked = 0;

			String oldPassword = oldPasswordTextInputEditText.getText().toString();
			String newPassword = newPasswordTextInputEditText.getText().toString();
			String newPasswordConfirm = newPasswordConfirmTextInputEditText.getText().toString();

			final EditLockCodePreference preference = (EditLockCodePreference) getPreference();
			// The preference gets the raw strings and does its own checks; it may call showError,
			// which re-shows this dialog after the dismiss below.
			preference.onOkPressed(oldPassword, newPassword, newPasswordConfirm);
			super.onDismiss(dialog);

		} else {
			// The positive button was not clicked, so just dismiss the dialog
			//  and do nothing else.
			super.onDismiss(dialog);
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// Saving is handled in onDismiss.
	}

	@Override
	public Preference findPreference(CharSequence key) {
		// Ignores the key and always returns the preference this dialog was created for.
		return getPreference();
	}

	public void showError(LockFieldType lockFieldType, String errorMessage) {
		// Only the matching field's error is set and the others are left unchanged, so stale
		// messages remain unless clearErrors is called first.
		switch (lockFieldType) {
			case OLD_PASSWORD:
				oldPasswordTextInputLayout.setErrorEnabled(true);
				oldPasswordTextInputLayout.setError(errorMessage);
				break;
			case PASSWORD:
				newPasswordTextInputLayout.setErrorEnabled(true);
				newPasswordTextInputLayout.setError(errorMessage);
				break;
			case CONFIRM_PASSWORD:
				newPasswordConfirmTextInputLayout.setErrorEnabled(true);
				newPasswordConfirmTextInputLayout.setError(errorMessage);
				break;
		}
		if (alertDialog != null) alertDialog.show();
	}

	public void clearErrors() {
		oldPasswordTextInputLayout.setErrorEnabled(false);
		// Both disabling the error and clearing its text are needed to remove the message and the
		// space kept for it.
		oldPasswordTextInputLayout.setError("");
		newPasswordTextInputLayout.setErrorEnabled(false);
		newPasswordTextInputLayout.setError("");
		newPasswordConfirmTextInputLayout.setErrorEnabled(false);
		newPasswordConfirmTextInputLayout.setError("");
	}
}
