/*
 * Drives a lock screen: it reads lock settings and stored user data from the repository, checks a
 * typed password, counts down the remaining attempts and tells the view what to show or when to
 * dismiss. loadLockProperties must run before fingerprintAvailable or leftAttempts, because both
 * read lockProperties. leftAttempts must run before any wrong password is counted, so the
 * countdown starts from the stored count or the configured maximum. Attempt counts persist through
 * ResetEventDataManager, and a forgotten password starts a script through AsExecutor whose
 * callback reports back to the view.
 */
package com.prirero.android.lock.event.show;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.AsLock;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.ResetCodeInfo;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.lock.event.managers.ResetEventDataManager;
import com.prirero.android.models.AppScripts;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShowLockPresenter implements ShowLockContract.UserActionListener {
    /**
     * Translation keys resolved through trHelper; the wrong-password text is formatted with the
     * number of attempts still left.
     */
    private static final String PASSWORD_WRONG_TEXT = "event_lock.error.password_wrong";
    private static final String EMAIL_SENT_TEXT = "event_lock.forgot_password.email_sent";

    private LockDataRepository lockDataRepository;

    private ShowLockContract.View showLockView;

    private ResetEventDataManager resetEventDataManager = ResetEventDataManager.getInstance();

    private LockProperties lockProperties;

    /**
     * Attempts still allowed in this session; seeded by leftAttempts and written back to
     * ResetEventDataManager after every wrong password.
     */
    private int leftNumOfAttempts;

    private TrHelper trHelper = TrHelper.getInstance();

    private EventLockManager eventLockManager = EventLockManager.getInstance();

    private AsExecutor asExecutor = AsExecutor.getInstance();

    public ShowLockPresenter(@NonNull LockDataRepository lockDataRepository,
                             @NonNull ShowLockContract.View showLockView) {
        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "LockDataRepository cannot be NULL!");
        this.showLockView = Preconditions.checkNotNull(showLockView, "showLockView cannot be NULL!");
    }

    @Override
    public void fingerprintAvailable() {
        // Fingerprint is offered only when the settings allow it and user data exists; the user's
        // stored useFingerprint flag is then passed to the view, otherwise fingerprint auth is
        // disabled.
        if (lockProperties.isFingerprintAllowed() && lockDataRepository.getUserData() != null) {
            showLockView.showFingerprintDialogOnResume(lockDataRepository.getUserData().useFingerprint());
        } else {
            showLockView.disableFingerprintAuth();
        }
    }

    @Override
    public void loadLockProperties() {
        lockProperties = Preconditions.checkNotNull(lockDataRepository.getSettings(), "LockProperties cannot be NULL!");
    }

    @Override
    public void authenticateWithPassword(String password) {
        LockData userData = lockDataRepository.getUserData();
        if (userData != null) {
            // Plain string equality against the stored password; a match resets the stored attempt
            // count and dismisses the lock, a mismatch spends one attempt. Without user data
            // nothing happens and no attempt is spent.
            if (userData.getLockPassword().equals(password)) {

                correctAuthentication();
            } else {
                // Password invalid
                wrongAuthentication();
            }
        }
    }

    /**
     * Clears the fingerprint flag, resets the stored attempt count and dismisses the view, handing
     * the activity to EventLockManager from the dismiss callback.
     */
    private void correctAuthentication() {
        // Password valid
        setDontUseFingerprintInLockData();
        resetEventDataManager.resetLeftAttempts();
        showLockView.dismiss(prireRoActivity -> eventLockManager.lockDismissed(prireRoActivity));
    }

    private void setDontUseFingerprintInLockData() {
        LockData userData = lockDataRepository.getUserData();
        if (userData != null) {
            userData.setUseFingerprint(false);
        }

        // The save callback has no follow-up work.
        lockDataRepository.saveUserData(userData, new LockDataRepository.SaveLockDataCallback() {
            @Override
            public void onLockDataSaved() {
                return;
            }
        });
    }

    /**
     * Worked example: with 3 attempts left, a wrong password leaves 2, saves 2 and shows the error
     * text formatted with 2; with 1 left it reaches 0 and the view is dismissed with an empty
     * callback. The count never goes below 0. The pending script function fires before the count
     * is saved.
     */
    private void wrongAuthentication() {
        if (leftNumOfAttempts > 0) {
            leftNumOfAttempts--;
        }
        triggerWrongPasswordPendingFunction();
        resetEventDataManager.saveNumOfLeftAttempts(leftNumOfAttempts);

        if (leftNumOfAttempts <= 0) {
            showLockView.dismiss(prireRoActivity -> {
            });
        } else {
            showLockView.showError(trHelper.findAndFormat(PASSWORD_WRONG_TEXT, leftNumOfAttempts));
        }
    }

    private void triggerWrongPasswordPendingFunction() {
        // A registered wrong-password pending function is triggered with the single argument
        // "wrong_password"; if none is registered the step is skipped.
        Object[] functionParams = new Object[]{"wrong_password"};
        AsPendingFunction wrongPasswordPendingFunction = AsLock.getWrongPasswordPendingFunction();
        if (wrongPasswordPendingFunction != null) {
            wrongPasswordPendingFunction.trigger(functionParams);
        }
    }

    @Override
    public void forgotPassword() {
        // The reset info is saved before the script runs and cleared again if the script reports
        // an error; on success the view shows the translated email-sent message.
        String pathToJs = "event_lock/event_lock_info";

        ResetCodeInfo resetCodeInfo = new ResetCodeInfo();
        try {
            Map<String, Object> params = new HashMap();
            params.put("resetToken", resetCodeInfo.getResetToken());
            params.put("brandId", resetCodeInfo.getBrandId());
            params.put("paxId", resetCodeInfo.getPaxId());

            resetEventDataManager.save(resetCodeInfo);

            String scriptSource = AppScripts.INSTANCE.getJsSourceCode(pathToJs);

            asExecutor.runScript(
                    scriptSource,
                    params,
                    pathToJs,
                    new OnScriptExecutedCallBack() {
                        @Override
                        public void onSuccessResult(Object resultObj) {
                            showLockView.showToastMessage(trHelper.find(EMAIL_SENT_TEXT));
                        }

                        @Override
                        public void onErrorResult(Throwable error) {
                            resetEventDataManager.clear();
                        }
                    }
            );
        } catch (IOException e) {
            // An IOException from the block is only printed, and any reset info saved before it
            // stays in place.
            e.printStackTrace();
        }
    }

    @Override
    public void leftAttempts() {
        // A stored value of -1 means no count is kept, so the maximum from lockProperties is used,
        // say 5; any other value carries the persisted count over.
        if (resetEventDataManager.getNumOfLeftAttempts() == -1) {
            leftNumOfAttempts = lockProperties.getMaxFailedAttempts();
        } else {
            leftNumOfAttempts = resetEventDataManager.getNumOfLeftAttempts();
        }
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }

    @VisibleForTesting
    public void setResetEventDataManager(ResetEventDataManager resetEventDataManager) {
        this.resetEventDataManager = resetEventDataManager;
    }

    @VisibleForTesting
    public void setLockProperties(LockProperties lockProperties) {
        this.lockProperties = lockProperties;
    }

    @VisibleForTesting
    public void setEventLockManager(EventLockManager eventLockManager) {
        this.eventLockManager = eventLockManager;
    }

    @VisibleForTesting
    public void setLeftNumOfAttempts(int leftNumOfAttempts) {
        this.leftNumOfAttempts = leftNumOfAttempts;
    }
}
