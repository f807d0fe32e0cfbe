/*
 * Base for async tasks that talk to back-end services. onError unwraps an ExecutionException. It
 * sends a BackEndException to onServiceError, which shows an error dialog and may log and report,
 * and sends any other failure to onWorkflowError, which only reports. BackEndException carries a
 * UI error code, a message key and an optional title, and all three feed the dialog.
 */
package com.prirero.android.tasks;

import android.support.annotation.CallSuper;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public abstract class BackEndTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = BackEndTask.class.getSimpleName();

    /**
     * Cleared by disableLogging; the dialog is still shown, and only the log entry and the
     * handled-exception report are skipped.
     */
    private boolean reportServerError = true;

    @Override
    protected void onError(Throwable t) {
        // Tasks run on a thread pool executor deliver their failures wrapped in ExecutionException
        if (t instanceof ExecutionException) t = t.getCause();

        if (t instanceof BackEndException) {
            onServiceError((BackEndException) t);
        } else {
            onWorkflowError(t);
        }
    }

    /**
     * Overrides should call super so the error dialog is shown.
     */
    @CallSuper
    protected void onServiceError(BackEndException e) {
        notifyError(e);
        if (reportServerError) {
            PrireRoLog.e(TAG, "An error at communicating to REST service: ", e);
            ReportingUtils.logHandledException(e);
        }
    }

    protected void disableLogging() {
        reportServerError = false;
    }

    protected void notifyError(BackEndException e) {
        ErrorUiNotifier.showDialog(e.getUiErrorCode(), e.getErrorMessageKey(), e.getLocalizedMessageTitle());
    }

    @CallSuper
    protected void onWorkflowError(Throwable t) {
        ReportingUtils.logHandledException(t);
    }

    /**
     * Extends IOException, so any catch of IOException also catches it. In DirectoryServiceTask,
     * for example, a BackEndException thrown by validate is caught by the IOException handler in
     * doInBackground and only logged.
     */
    public static class BackEndException extends IOException {

        private static final long serialVersionUID = 3720441522555284487L;

        /**
         * For example, code 1134 with key instantiation.email_not_found gives the message "1134;
         * instantiation.email_not_found".
         */
        private static String toLogMessage(int uiErrorCode, String errorMessageKey) {
            return uiErrorCode + "; " + errorMessageKey;
        }

        public BackEndException(int uiErrorCode, String errorMessageKey, Throwable cause) {
            super(toLogMessage(uiErrorCode, errorMessageKey), cause);
            this.uiErrorCode = uiErrorCode;
            this.errorMessageKey = errorMessageKey;
        }

        public BackEndException(int uiErrorCode, String errorMessageKey) {
            super(toLogMessage(uiErrorCode, errorMessageKey));
            this.uiErrorCode = uiErrorCode;
            this.errorMessageKey = errorMessageKey;
        }

        /**
         * Argument order is code, title, key. The title stays null when either of the other two
         * constructors is used.
         */
        public BackEndException(int uiErrorCode, String localizedMessageTitle, String errorMessageKey) {
            this(uiErrorCode, errorMessageKey);
            this.localizedMessageTitle = localizedMessageTitle;
        }

        private final int uiErrorCode;
        private final String errorMessageKey;
        private String localizedMessageTitle; 

        public String getErrorMessageKey() { return errorMessageKey; }

        public int getUiErrorCode() { return uiErrorCode; }

        public String getLocalizedMessageTitle() {
            return localizedMessageTitle;
        }
    }
}
