/*
 * Handles the change of a lock password for the edit dialog, using a repository for the stored
 * password and lock properties and ResetAppDataManager for a persisted count of remaining
 * attempts. loadProperties must run first: its callback stores the LockProperties that
 * savePassword reads for the minimum length and maximum attempts. savePassword runs every check,
 * sends each failure to the view's matching field and saves only when none failed. A successful
 * save resets the attempt count, hides the dialog and shows a toast.
 */
package com.prirero.android.lock.app.edit;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;

public class EditLockPresenter implements EditLockContract.UserActionListener {

    /**
     * Translation keys resolved through TrHelper; the public error keys can be used by callers
     * that need the same texts.
     */
    public static final String PASSWORD_EMPTY_TEXT = "app_lock.error.password_empty";
    public static final String PASSWORD_DIFFERENT_TEXT = "app_lock.error.password_different";
    public static final String PASSWORD_OLD_WRONG_TEXT = "app_lock.error.old_password_wrong";
    public static final String PASSWORD_MIN_LENGTH_TEXT = "app_lock.error.password_length";
    public static final String PASSWORD_NEW_OLD_SAME_TEXT = "app_lock.error.same_old_password";
    private static final String SUBTITLE_TEXT = "app_lock.label.subtitle";
    private static final String TITLE_TEXT = "app_lock.label.change_password";
    private static final String PASSWORD_OLD_HINT_TEXT = "app_lock.label.old_password";
    private static final String PASSWORD_NEW_HINT_TEXT = "app_lock.label.new_password";
    private static final String PASSWORD_CONFIRM_HINT_TEXT = "app_lock.label.confirm_new_password";
    private static final String CODE_SAVED_TEXT = "app_lock.message.code_saved";

    private AppLockDataRepository lockDataRepository;
    private EditLockContract.View editView;
    /**
     * Remaining wrong old-password attempts, refreshed from storage at the start of each
     * savePassword call.
     */
    private int leftNumOfAttempts;
    private TrHelper trHelper = TrHelper.getInstance();
    private ResetAppDataManager resetAppDataManager = ResetAppDataManager.getInstance();
    /**
     * Set by the loadProperties callback or by setLockProp; savePassword dereferences it directly.
     */
    private LockProperties lockProp;

    public EditLockPresenter(@NonNull AppLockDataRepository lockDataRepository,
                             @NonNull EditLockContract.View editView) {
        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "LockDataRepository is NULL!");
        this.editView = Preconditions.checkNotNull(editView, "EditView is NULL!");
    }

    @Override
    public void loadProperties() {
        lockDataRepository.getSettings(new AppLockDataRepository.LoadLockPropertiesCallback() {
            @Override
            public void onPropertiesLoaded(LockProperties properties) {
                lockProp = properties;

                setKeyboardType();
            }
        });

        // The labels are set right after the getSettings request, without waiting for its
        // callback.
        editView.showTitle(trHelper.findBundled(TITLE_TEXT));
        editView.showSubtitle(trHelper.findBundled(SUBTITLE_TEXT));
        editView.showOldPasswordHint(trHelper.findBundled(PASSWORD_OLD_HINT_TEXT));
        editView.showNewPasswordHint(trHelper.findBundled(PASSWORD_NEW_HINT_TEXT));
        editView.showConfirmNewPasswordHint(trHelper.findBundled(PASSWORD_CONFIRM_HINT_TEXT));
    }

    private void setKeyboardType() {
        Preconditions.checkNotNull(lockProp, "AppLockProperties is NULL!");
        // The stored lock type string is mapped to a LockType so the view can pick a keyboard for
        // it.
        editView.showKeyboard(LockType.fromString(lockProp.getLockType()));
    }

    @Override
    public void savePassword(String oldPassword, String newPassword, String newConfirmPassword) {
        // Each failing check below overwrites this, so the save at the end runs only if it is
        // still empty after all of them.
        String errorMessage = "";

        // The stored password is read fresh for every attempt; a missing LockData stops the call
        // with an exception.
        LockData lockData = Preconditions.checkNotNull(lockDataRepository.getUserData(), "LockData cannot be NULL!");
        String databasePassword = lockData.getLockPassword();
        int minPasswordLength = lockProp.getMinLength();

        editView.clearErrors();

        // The counter must be loaded before the old-password check, because that check decrements
        // and saves it.
        leftAttempts();

        // All checks run independently rather than stopping at the first failure, so several
        // fields can show errors from one tap.
        if (!databasePassword.equals(oldPassword)) {
            decreaseLeftAttempts();
            // Example: with 1 attempt left, a wrong old password brings the count to 0, saves 0
            // and hides the dialog; the error text is then formatted with 0.
            hideDialogIfNoAttemptsLeft();

            errorMessage = trHelper.findBundledAndFormat(PASSWORD_OLD_WRONG_TEXT, leftNumOfAttempts);
            editView.showError(LockFieldType.OLD_PASSWORD, errorMessage);
        }

        if (newPassword.isEmpty()) {
            errorMessage = trHelper.findBundled(PASSWORD_EMPTY_TEXT);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (!newPassword.equals(newConfirmPassword)) {
            errorMessage = trHelper.findBundled(PASSWORD_DIFFERENT_TEXT);
            editView.showError(LockFieldType.CONFIRM_PASSWORD, errorMessage);
        }

        // The length is counted in chars against the configured minimum; for example, with a
        // minimum of 4, "123" fails and "1234" passes.
        if (newPassword.length() < minPasswordLength) {
            errorMessage = trHelper.findBundledAndFormat(PASSWORD_MIN_LENGTH_TEXT, minPasswordLength);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (newPassword.equals(databasePassword)) {
            errorMessage = trHelper.findBundled(PASSWORD_NEW_OLD_SAME_TEXT);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (errorMessage.isEmpty()) {
            resetLockProcess(newPassword);
        }
    }

    private void resetLockProcess(String newPassword) {
        // The stored attempt counter is reset before the new password is written, whatever the
        // outcome of the save.
        resetAppDataManager.resetLeftAttempts();

        LockData lockData = new LockData(newPassword);
        lockDataRepository.saveUserData(lockData, new AppLockDataRepository.SaveLockDataCallback() {
            @Override
            public void onLockDataSaved() {
                // The dialog is closed and the confirmation shown only in the repository's saved
                // callback.
                editView.hide();
                editView.showToastMessage(trHelper.findBundled(CODE_SAVED_TEXT));
            }
        });
    }

    private void hideDialogIfNoAttemptsLeft() {
        if (leftNumOfAttempts == 0) {
            editView.hide();
        }
    }

    private void decreaseLeftAttempts() {
        // The count never goes below 0, and the value is saved on every wrong attempt, even when
        // it stays at 0.
        if (leftNumOfAttempts > 0) {
            leftNumOfAttempts--;
        }
        resetAppDataManager.saveNumOfLeftAttempts(leftNumOfAttempts);
    }

    private void leftAttempts() {
        // -1 means no count has been stored yet, so start from the configured maximum
        if (resetAppDataManager.getNumOfLeftAttempts() == -1) {
            // Example: with a maximum of 3 failed attempts and nothing stored, the count starts at
            // 3, and the first wrong old password saves 2.
            leftNumOfAttempts = lockProp.getMaxFailedAttempts();
        } else {
            leftNumOfAttempts = resetAppDataManager.getNumOfLeftAttempts();
        }
    }

    /**
     * Lets tests supply the properties without going through the repository callback in
     * loadProperties.
     */
    @VisibleForTesting
    public void setLockProp(LockProperties lockProp) {
        this.lockProp = lockProp;
    }

    @VisibleForTesting
    public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) { this.resetAppDataManager = resetAppDataManager; }

}
