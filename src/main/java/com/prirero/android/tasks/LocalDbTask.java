/*
 * Base for tasks that work on the local database. A service error first calls disableLogging, then
 * the inherited BackEndTask handling, and finally logs a warning and reports the exception through
 * ReportingUtils as handled. LocalDbException is a BackEndException subtype with matching
 * constructors: a UI error code and a message key, with an optional cause.
 */
package com.prirero.android.tasks;

import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

public abstract class LocalDbTask<Params, Progress, Result> extends BackEndTask<Params, Progress, Result> {

    protected static final String TAG = LocalDbTask.class.getSimpleName();

    @Override
    protected void onServiceError(BackEndException e) {
        disableLogging();
        super.onServiceError(e);
        PrireRoLog.w(TAG, "An error at communicating to Local Couch Base: ", e);
        ReportingUtils.logHandledException(e);
    }

    public static class LocalDbException extends BackEndException {

        private static final long serialVersionUID = -1845632180301465673L;

        public LocalDbException(int uiErrorCode, String errorMessageKey, Throwable throwable) {
            super(uiErrorCode, errorMessageKey, throwable);
        }

        public LocalDbException(int uiErrorCode, String errorMessageKey) {
            super(uiErrorCode, errorMessageKey);
        }

    }
}
