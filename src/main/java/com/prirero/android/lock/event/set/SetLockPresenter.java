/*
 * Validates the password pair against the repository's lock settings and saves it. Failed checks
 * are reported to the view field by field; when every check passes, the password is saved as
 * LockData. After the repository reports success, the view shows a confirmation toast and removes
 * itself, and the lock manager marks the lock as dismissed for the hosting activity.
 */
package com.prirero.android.lock.event.set;

import static com.google.common.base.Preconditions.checkNotNull;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.managers.EventLockManager;

public class SetLockPresenter implements SetLockContract.UserActionListener {

    private static final String PASSWORD_EMPTY_TEXT = "event_lock.error.password_empty";
    private static final String PASSWORD_DIFFERENT_TEXT = "event_lock.error.password_different";
    private static final String PASSWORD_MIN_LENGTH_TEXT = "event_lock.error.password_length";
    private static final String CODE_SAVED_TEXT = "event_lock.message.code_saved";

    /**
     * Taken from the singletons by default; the test setters below can replace them after
     * construction.
     */
    private TrHelper trHelper = TrHelper.getInstance();
    private EventLockManager eventLockManager = EventLockManager.getInstance();

    private LockDataRepository lockDataRepository;
    private SetLockContract.View newLockView;

    public SetLockPresenter(@NonNull LockDataRepository lockDataRepository, @NonNull SetLockContract.View newLockView) {
        this.lockDataRepository = checkNotNull(lockDataRepository, "lockDataRepository cannot be NULL!");
        this.newLockView = checkNotNull(newLockView, "newLockView cannot be NULL!");
    }

    @Override
    public void savePassword(@NonNull String password, @NonNull String confirmPassword) {
        // Settings are fetched on every save, so the current minimum length is always the one
        // applied.
        LockProperties lockProperties = checkNotNull(lockDataRepository.getSettings(), "LockProperties cannot be NULL!");
        // Stays empty only while no check has failed; each failure overwrites it, and a non-empty
        // value at the end blocks the save.
        String errorMessage = "";
        int minLength = lockProperties.getMinLength();

        newLockView.clearErrors();
        // The checks do not stop at the first failure. With minLength 4, password "12" and
        // confirmation "123", the confirmation field gets the mismatch error and the password
        // field the length error. An empty password with minLength 4 gets the empty message, which
        // the length message then replaces on the same field.
        if (password.isEmpty()) {
            errorMessage = trHelper.find(PASSWORD_EMPTY_TEXT);
            newLockView.showError(LockFieldType.PASSWORD, errorMessage);
        }
        if (!password.equals(confirmPassword)) {
            errorMessage = trHelper.find(PASSWORD_DIFFERENT_TEXT);
            newLockView.showError(LockFieldType.CONFIRM_PASSWORD, errorMessage);
        }
        if (password.length() < minLength) {
            errorMessage = trHelper.findAndFormat(PASSWORD_MIN_LENGTH_TEXT, minLength);
            newLockView.showError(LockFieldType.PASSWORD, errorMessage);
        }
        if (errorMessage.isEmpty()) {
            LockData userData = new LockData(password);
            lockDataRepository.saveUserData(userData, new LockDataRepository.SaveLockDataCallback() {
                @Override
                public void onLockDataSaved() {
                    // Posting to the main looper makes the view calls run on the UI thread,
                    // whichever thread invokes onLockDataSaved.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        newLockView.showToastMessage(trHelper.find(CODE_SAVED_TEXT));
                        // The toast is shown first; setLockDismissed runs only if dismiss finds
                        // the fragment still attached and calls back with its activity.
                        newLockView.dismiss(new SetLockContract.View.ViewDismissedCallback() {
                            @Override
                            public void onDismissed(@NonNull PrireRoActivity prireRoActivity) {
                                eventLockManager.setLockDismissed(prireRoActivity);
                            }
                        });
                    });
                }
            });
        }
    }

    /**
     * Lets tests replace the translation lookup used for error and success messages.
     */
    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }

    /**
     * Lets tests replace the manager that is told the lock was dismissed.
     */
    @VisibleForTesting
    public void setEventLockManager(EventLockManager eventLockManager) {
        this.eventLockManager = eventLockManager;
    }

}
