/*
 * Drives the app-lock screen: it reads lock settings and the user's document from the
 * repositories, checks typed passwords against the stored lock data and counts failed attempts
 * through ResetAppDataManager. When the count reaches zero it generates one reset token, mails it
 * encrypted to every account in the document and switches the view into a forced-recovery state.
 * loadLockProperties must have delivered lockProperties before fingerprintAvailable or any attempt
 * check runs, since both read it without a null check.
 */
package com.prirero.android.lock.app.show;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.DocumentRepository;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.MailRequest;
import com.prirero.android.lock.app.managers.MailRequestManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.models.MeDoc;

import java.io.IOException;
import java.util.Map;

public class ShowLockPresenter implements ShowLockContract.UserActionListener {

  /**
   * Handed unchanged to sendEncrypt with every recovery mail.
   */
  private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCGBJFPfmzQaW+aTk+cGz875Z3i\nKwepYPLZn2Ti10dZY1OyWD64918M2ccIwcCWM5JKWctPlP807PgYRB8wy3+uxDjL\ntdSAmQ04+8LgfGAvuoDDKdDNTNV2Og+Bkm7jk7sUqaSRHrBdqgCi7cf5vs55oVGT\ntQdLS8mOFpBklapDVwIDAQAB";

  private static final String FINGERPRINT_TEXT = "app_lock.label.fingerprint";
  private static final String CHANGE_CODE_TEXT = "app_lock.label.change_password";
  private static final String FORGOTTEN_PASSWORD_TEXT = "app_lock.label.forgotten_password";
  private static final String PASSWORD_TEXT = "app_lock.label.enter_master_password";

  private static final String PASSWORD_WRONG_TEXT = "app_lock.error.password_wrong";
  private static final String FORCED_RECOVERY_SENT_TEXT = "app_lock.error.forced_recovery_sent";
  private static final String HINT_RECOVER_TEXT = "app_lock.error.hint_recover";
  private static final String OTHERS_ACCOUNTS_TEXT = "app_lock.error.others_accounts";

  private static final String GENERAL_ERROR_TEXT = "app_lock.forgot_password.general_error";
  private static final String EMAIL_SENT_MESSAGE = "app_lock.forgot_password.email_sent";

  private TrHelper trHelper = TrHelper.getInstance();
  private ResetAppDataManager resetAppDataManager = ResetAppDataManager.getInstance();
  private MailRequestManager mailRequestManager = MailRequestManager.getInstance();
  private AppLockManager appLockManager = AppLockManager.getInstance();

  private AppLockDataRepository lockDataRepository;
  private DocumentRepository documentRepository;
  private ShowLockContract.View showLockView;

  private LockProperties lockProperties;
  private ResetAppCodeInfo resetAppCodeInfo;
  private MeDoc meDoc;

  /**
   * Cached copy of the remaining attempts; reloaded by loadLeftAttempts before each check, so the
   * persisted value in ResetAppDataManager is authoritative.
   */
  private int leftNumOfAttempts;

  public ShowLockPresenter(@NonNull AppLockDataRepository lockDataRepository,
      @NonNull DocumentRepository documentRepository,
      @NonNull ShowLockContract.View showLockView) {

    this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository,
        "LockDataRepository cannot be NULL!");

    this.documentRepository = Preconditions.checkNotNull(documentRepository,
        "DocumentRepository cannot be NULL!");

    this.showLockView = Preconditions.checkNotNull(showLockView,
        "showLockView cannot be NULL!");
  }

  @Override
  public void loadLockProperties() {

    lockDataRepository.getSettings(lockProps -> {
      lockProperties = lockProps;

      showLockView.showFingerprintText(trHelper.findBundled(FINGERPRINT_TEXT));
      showLockView.showForgotPasswordText(trHelper.findBundled(FORGOTTEN_PASSWORD_TEXT));
      showLockView.showPasswordHint(trHelper.findBundled(PASSWORD_TEXT));
      showLockView.showEditCodeText(trHelper.findBundled(CHANGE_CODE_TEXT));
    });
  }

  @Override
  public void loadUserDocument() {

    // Once the document arrives, the recovery option is disabled when it has no accounts, and a
    // recovery mail is sent at once if the stored attempt count is already zero.
    documentRepository.getMeDocument(meDocument -> {

      meDoc = meDocument;
      disableForgottenPasswordIfNecessary();

      sendRecoverEmailAndUpdateUiIfNoAttemptsLeft();
    });
  }

  @Override
  public void fingerprintAvailable() {

    // Fingerprint is offered only when the settings allow it and lock data exists; the view then
    // decides from the user's own useFingerprint flag.
    if(lockProperties.isFingerprintAllowed() && (lockDataRepository.getUserData() != null)) {
      showLockView.showFingerprintDialogOnResume(lockDataRepository.getUserData().useFingerprint());
    } else {
      showLockView.disableFingerprintAuth();
    }
  }

  private void disableForgottenPasswordIfNecessary() {

    Map<String, MeDoc.AccountType> stringAccountTypeMap = meDoc.getAccounts();
    if (stringAccountTypeMap.isEmpty()) {
      showLockView.disableRecoverPassword();
    }
  }

  @Override
  public void dialogDismissed() {

    showLockView.clearError();
    // Re-checks attempts after a dialog closes, so an exhausted count leads straight to recovery.
    sendRecoverEmailAndUpdateUiIfNoAttemptsLeft();
  }

  @VisibleForTesting
  public void sendRecoverEmailAndUpdateUiIfNoAttemptsLeft() {

    loadLeftAttempts();

    if (leftNumOfAttempts == 0) {
      sendRecoverEmailAndUpdateUi();
    }
  }

  @Override
  public void authenticateWithPassword(String password) {

    // Empty input and missing lock data are ignored without consuming an attempt.
    if (!password.isEmpty()) {
      LockData userData = lockDataRepository.getUserData();

      // Loaded before comparing so wrongAuthentication decrements the persisted count, not a stale
      // one.
      loadLeftAttempts();

      if (userData != null) {
        if (userData.getLockPassword().equals(password)) {
          correctAuthentication();
        } else {
          wrongAuthentication();
        }
      }
    }
  }

  /**
   * A stored value of -1 means no count has been saved yet, so the maximum from the settings is
   * used; e.g. max 3 and stored -1 gives 3.
   */
  private void loadLeftAttempts() {

    if (resetAppDataManager.getNumOfLeftAttempts() == -1) {
      leftNumOfAttempts = lockProperties.getMaxFailedAttempts();
    } else {
      leftNumOfAttempts = resetAppDataManager.getNumOfLeftAttempts();
    }
  }

  /**
   * Successful unlock turns off the fingerprint flag, clears the failed-attempt count, then
   * dismisses the view and lets AppLockManager handle the activity it passes back.
   */
  private void correctAuthentication() {

    setDontUseFingerprintInLockData();
    resetAppDataManager.resetLeftAttempts();
    showLockView.clearError();

    showLockView.dismiss(prireRoActivity -> appLockManager.onLockDismissed(prireRoActivity));
  }

  private void setDontUseFingerprintInLockData() {
    LockData userData = lockDataRepository.getUserData();
    if (userData != null) {
      userData.setUseFingerprint(false);

      // The save callback does nothing; unlocking does not wait for the write.
      lockDataRepository.saveUserData(userData, () -> {
      });
    }
  }

  /**
   * Example: 2 left becomes 1, is saved, and the error shows 1; 1 left becomes 0 and triggers
   * recovery. At 0 the value stays 0, is saved again and recovery is repeated.
   */
  private void wrongAuthentication() {

    if (leftNumOfAttempts > 0) {
      leftNumOfAttempts -= 1;
    }
    resetAppDataManager.saveNumOfLeftAttempts(leftNumOfAttempts);

    if (leftNumOfAttempts <= 0) {
      sendRecoverEmailAndUpdateUi();
    } else {
      showLockView
          .showError(trHelper.findBundledAndFormat(PASSWORD_WRONG_TEXT, leftNumOfAttempts));
    }
  }

  private void sendRecoverEmailAndUpdateUi() {

    // Fetches the document afresh rather than using the cached meDoc, so it also works when called
    // before loadUserDocument has completed.
    documentRepository.getMeDocument(meDocument -> {
      Map<String, MeDoc.AccountType> stringAccountTypeMap = meDocument.getAccounts();

      String firstEmailAccount = "";

      // With no accounts nothing is sent and the UI stays as is; otherwise a single token is
      // generated and saved, and every account receives a message carrying that same token.
      if (!stringAccountTypeMap.isEmpty()) {
        resetAppCodeInfo = resetAppDataManager.generateAndSaveToken();
        for (String emailAccount : stringAccountTypeMap.keySet()) {
          MailMessage mailMessage = new MailMessage(resetAppCodeInfo.getResetToken(), emailAccount);
          // The alert names only the first account reached by the map's iteration order.
          if (firstEmailAccount.isEmpty()) {
            firstEmailAccount = emailAccount;
          }
          sendEmail(emailAccount, mailMessage);
        }

        setForcedRecoveryUi(firstEmailAccount, stringAccountTypeMap.size());
      }
    });
  }

  /**
   * Hides password entry and blocks touch input so no further attempts can be made while recovery
   * is pending.
   */
  private void setForcedRecoveryUi(String emailAccount, int numOfAccounts) {
    showLockView.hidePasswordField();
    showLockView.disableTouchListener();
    showLockView.showAlertText(getRecoveryMessage(emailAccount, numOfAccounts));
    showLockView.setToolbarMenuResetMode();
  }

  private String getRecoveryMessage(String emailAccount, int numOfAccounts) {

    String message;

    // Example with three accounts: the sent text, the first address, then the others text
    // formatted with 2; with one account the others part is omitted. Both end with a blank line
    // and the recovery hint.
    if (numOfAccounts > 1) {
      message = trHelper.findBundled(FORCED_RECOVERY_SENT_TEXT) + " " +
          emailAccount + " " +
          trHelper.findBundledAndFormat(OTHERS_ACCOUNTS_TEXT, numOfAccounts - 1);
    } else {
      message = trHelper.findBundled(FORCED_RECOVERY_SENT_TEXT) + " " + emailAccount;
    }

    return message + "\n\n" + trHelper.findBundled(HINT_RECOVER_TEXT);
  }

  private void sendEmail(String emailAccount, MailMessage mailMessage) {

    // Each delivery reports separately, so several accounts produce several toasts, one per
    // success or failure.
    mailRequestManager.sendEncrypt(emailAccount, mailMessage, PUBLIC_KEY,
        new MailRequest.MailListener() {

          @Override
          public void onDeliveredSuccess() {
            showLockView.showToastMessage(trHelper.findBundled(EMAIL_SENT_MESSAGE));
          }

          @Override
          public void onDeliveredError(IOException exception) {
            showLockView.showToastMessage(trHelper.findBundled(GENERAL_ERROR_TEXT));
          }
        });

  }

  /**
   * Replaces the singleton so tests can control the stored attempt count.
   */
  @VisibleForTesting
  public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) {
    this.resetAppDataManager = resetAppDataManager;
  }

  @VisibleForTesting
  public void setMailRequestManager(MailRequestManager mailRequestManager) {
    this.mailRequestManager = mailRequestManager;
  }

  /**
   * Only sets the cache; loadLeftAttempts overwrites it before any check.
   */
  @VisibleForTesting
  public void setLeftNumOfAttempts(int leftNumOfAttempts) {
    this.leftNumOfAttempts = leftNumOfAttempts;
  }

  @VisibleForTesting
  public void setLockProperties(LockProperties lockProperties) {
    this.lockProperties = lockProperties;
  }

  @VisibleForTesting
  public void setAppLockManager(AppLockManager appLockManager) {
    this.appLockManager = appLockManager;
  }
}
