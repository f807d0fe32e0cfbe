/*
 * Drives the reset-lock dialog: it supplies the translated title and message, learns the user's
 * e-mail accounts from the document repository, and on request creates a reset token and mails it
 * to each account. The view calls loadUserDocument and loadViewText when shown. sendResetEmail
 * later reads the emailAccounts set filled by loadUserDocument and the token it has just
 * generated. Delivery results come back per account through mail listeners and become toasts on
 * the view.
 */
package com.prirero.android.lock.app.reset;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.DocumentRepository;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;
import com.prirero.android.lock.app.managers.MailRequest;
import com.prirero.android.lock.app.managers.MailRequestManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.models.MeDoc;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class ResetLockPresenter implements ResetLockContract.UserActionListener {

    /**
     * Translation keys, not display text; each is resolved through TrHelper.findBundled before it
     * reaches the view.
     */
    private static final String FORGOTTEN_PASSWORD_TITLE = "app_lock.label.forgotten_password";

    private static final String FORGOTTEN_PASSWORD_MESSAGE =  "app_lock.forgot_password.info";

    private static final String EMAIL_SENT_MESSAGE = "app_lock.forgot_password.email_sent";

    private static final String GENERAL_ERROR_TEXT =  "app_lock.forgot_password.general_error";

    // Public key used to encrypt the reset e-mail request
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCGBJFPfmzQaW+aTk+cGz875Z3i\n" +
            "KwepYPLZn2Ti10dZY1OyWD64918M2ccIwcCWM5JKWctPlP807PgYRB8wy3+uxDjL\n" +
            "tdSAmQ04+8LgfGAvuoDDKdDNTNV2Og+Bkm7jk7sUqaSRHrBdqgCi7cf5vs55oVGT\n" +
            "tQdLS8mOFpBklapDVwIDAQAB";

    private ResetLockContract.View view;
    private DocumentRepository documentRepository;

    /**
     * Singletons are held in fields so the test setters below can swap them.
     */
    private TrHelper trHelper = TrHelper.getInstance();

    /**
     * Keys of the user's account map; null until a document with at least one account arrives, and
     * a document with an empty map leaves the previous value unchanged.
     */
    private Set<String> emailAccounts;
    private ResetAppDataManager resetAppDataManager = ResetAppDataManager.getInstance();
    private MailRequestManager mailRequestManager = MailRequestManager.getInstance();

    private ResetAppCodeInfo resetAppCodeInfo;

    /**
     * Preconditions throws a NullPointerException with the given message if either argument is
     * null.
     */
    public ResetLockPresenter(@NonNull ResetLockContract.View view, @NonNull DocumentRepository documentRepository) {
        Preconditions.checkNotNull(view, "View is NULL!");
        Preconditions.checkNotNull(documentRepository, "DocumentRepository is NULL!");

        this.view = view;
        this.documentRepository = documentRepository;
    }

    @Override
    public void sendResetEmail() {
        // The token is created and saved before any mail goes out, and the dialog is hidden right
        // away without waiting for delivery, so results reach the user only as toasts.
        resetAppCodeInfo = resetAppDataManager.generateAndSaveToken();
        sendEmail();
        view.hide();
    }

    @Override
    public void loadUserDocument() {
        documentRepository.getMeDocument(meDocument -> {
            Map<String, MeDoc.AccountType> accounts = meDocument.getAccounts();
            if (!accounts.isEmpty()) {
                emailAccounts = accounts.keySet();
            }
        });
    }

    @Override
    public void loadViewText() {
        view.showTitleText(trHelper.findBundled(FORGOTTEN_PASSWORD_TITLE));
        view.showMessageText(trHelper.findBundled(FORGOTTEN_PASSWORD_MESSAGE));
    }

    private void sendEmail() {
        // No accounts loaded (yet), nothing to send to
        if (emailAccounts == null) {
            return;
        }
        // Each account gets its own message carrying the same token and its own listener, so two
        // accounts give two toasts, one per delivery result.
        for (String emailAccount : emailAccounts) {
            MailMessage mailMessage = new MailMessage(resetAppCodeInfo.getResetToken(), emailAccount);
            // Encrypted with PUBLIC_KEY; onDeliveredError shows only the general error text, and
            // the IOException itself is not shown.
            mailRequestManager.sendEncrypt(emailAccount, mailMessage, PUBLIC_KEY, new MailRequest.MailListener() {
                @Override
                public void onDeliveredSuccess() {
                    view.showToastMessage(trHelper.findBundled(EMAIL_SENT_MESSAGE));
                }

                @Override
                public void onDeliveredError(IOException e) {
                    view.showToastMessage(trHelper.findBundled(GENERAL_ERROR_TEXT));
                }
            });
        }
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }

    @VisibleForTesting
    public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) {
        this.resetAppDataManager = resetAppDataManager;
    }

    @VisibleForTesting
    public void setEmailAccounts(Set<String> emailAccounts) {
        this.emailAccounts = emailAccounts;
    }

    @VisibleForTesting
    public void setMailRequestManager(MailRequestManager mailRequestManager) {
        this.mailRequestManager = mailRequestManager;
    }
}
