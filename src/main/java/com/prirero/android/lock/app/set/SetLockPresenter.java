/*
 * Checks a new lock code and stores it for the set-lock screen, and gives that screen its texts
 * and input type. Each public method first loads LockProperties through the repository's callback
 * and works inside that callback. savePassword clears old errors and checks for an empty code, a
 * mismatch and the minimum length. If every check passes, it saves the code, resets the remaining
 * attempts, shows a toast, dismisses the view and passes the activity to AppLockManager.
 */
package com.prirero.android.lock.app.set;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;

public class SetLockPresenter implements SetLockContract.UserActionListener {

    /**
     * Translation keys resolved through TrHelper; PASSWORD_MIN_LENGTH_TEXT is formatted with the
     * minimum length.
     */
    private static final String PASSWORD_EMPTY_TEXT = "app_lock.error.password_empty";
    private static final String PASSWORD_DIFFERENT_TEXT = "app_lock.error.password_different";
    private static final String PASSWORD_MIN_LENGTH_TEXT = "app_lock.error.password_length";
    private static final String PASSWORD_TEXT = "app_lock.label.password";
    private static final String PASSWORD_CONFIRM_TEXT = "app_lock.label.password_confirm";
    private static final String CODE_SAVED_TEXT = "app_lock.message.code_saved";

    private SetLockContract.View newLockView;
    private AppLockDataRepository lockDataRepository;
    private AppLockManager appLockManager = AppLockManager.getInstance();
    private ResetAppDataManager resetAppDataManager = ResetAppDataManager.getInstance();

    private TrHelper trHelper = TrHelper.getInstance();

    /**
     * Preconditions.checkNotNull throws NullPointerException with the given message if either
     * argument is null.
     */
    public SetLockPresenter(@NonNull AppLockDataRepository lockDataRepository,
                            @NonNull SetLockContract.View newLockView) {
        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "lockDataRepository cannot be NULL!");
        this.newLockView = Preconditions.checkNotNull(newLockView, "newLockView cannot be NULL!");
    }

    /**
     * The lock type string goes through LockType.fromString to pick the input layout. The title
     * and subtitle in the properties are themselves keys that are translated before display.
     */
    @Override
    public void loadLockProperties() {
        lockDataRepository.getSettings(new AppLockDataRepository.LoadLockPropertiesCallback() {
            @Override
            public void onPropertiesLoaded(LockProperties lockProperties) {
                newLockView.showKeyboard(LockType.fromString(lockProperties.getLockType()));
                newLockView.showTitleText(trHelper.findBundled(lockProperties.getLockTitle()));
                newLockView.showSubtitleText(trHelper.findBundled(lockProperties.getLockSubtitle()));
                newLockView.showPasswordHint(trHelper.findBundled(PASSWORD_TEXT));
                newLockView.showPasswordConfirmHint(trHelper.findBundled(PASSWORD_CONFIRM_TEXT));
            }
        });
    }

    /**
     * All three checks run without stopping at the first failure, and each one shows its own
     * error. errorMessage keeps the last message set, and only whether it is empty decides the
     * save. For example, "12" against "13" with minLength 4 marks the confirm field as different
     * and the password as too short, and nothing is saved.
     */
    @Override
    public void savePassword(final String password, final String confirmPassword) {

        lockDataRepository.getSettings(new AppLockDataRepository.LoadLockPropertiesCallback() {
            @Override
            public void onPropertiesLoaded(LockProperties lockProperties) {
                String errorMessage = "";
                final int minLength = lockProperties.getMinLength();

                newLockView.clearErrors();

                if (password.isEmpty()) {
                    errorMessage = trHelper.findBundled(PASSWORD_EMPTY_TEXT);
                    newLockView.showError(LockFieldType.PASSWORD, errorMessage);
                }

                if (!password.equals(confirmPassword)) {
                    errorMessage = trHelper.findBundled(PASSWORD_DIFFERENT_TEXT);
                    newLockView.showError(LockFieldType.CONFIRM_PASSWORD, errorMessage);
                }

                // An empty password with a positive minLength fails here too, and this message
                // replaces the empty-password one on the same field.
                if (password.length() < minLength) {
                    errorMessage = trHelper.findBundledAndFormat(PASSWORD_MIN_LENGTH_TEXT, minLength);
                    newLockView.showError(LockFieldType.PASSWORD, errorMessage);
                }

                if (errorMessage.isEmpty()) {
                    LockData userData = new LockData(password);

                    // The toast, the reset of attempts and the dismissal happen only after the
                    // repository reports the save through this callback.
                    lockDataRepository.saveUserData(userData, new AppLockDataRepository.SaveLockDataCallback() {
                        @Override
                        public void onLockDataSaved() {
                            resetAppDataManager.resetLeftAttempts();

                            newLockView.showToastMessage(trHelper.findBundled(CODE_SAVED_TEXT));

                            // appLockManager is notified only after the view has finished its
                            // dismiss sequence and hands back the activity.
                            newLockView.dismiss(new SetLockContract.View.ViewDismissedCallback() {
                                @Override
                                public void onDismissed(PrireRoActivity prireRoActivity) {
                                    appLockManager.onSetLockDismissed(prireRoActivity);
                                }
                            });
                        }
                    });

                }
            }
        });
    }

    /**
     * Test hooks that replace the singleton managers used after a successful save.
     */
    @VisibleForTesting
    public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) {
        this.resetAppDataManager = resetAppDataManager;
    }

    @VisibleForTesting
    public void setAppLockManager(AppLockManager appLockManager) {
        this.appLockManager = appLockManager;
    }

}
