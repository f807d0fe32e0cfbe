/*
 * Callback contract for source loaders: implementers supply onSourceLoaded and may override the
 * error hooks. The defaults delegate to static helpers. handleSource guards onSourceLoaded.
 * handleError logs, reports, toasts in debug, then calls onError(Throwable), which calls the
 * no-argument onError, which does nothing by default.
 */
package com.prirero.android.models.ds;

import android.support.annotation.NonNull;

import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

public interface SourceConsumer {

    String TAG = SourceConsumer.class.getSimpleName();

    /**
     * Callback for successful source loading.
     */
    void onSourceLoaded(@NonNull final List<Map<String, Object>> sourceRows);

    /**
     * Fallback callback notification about error loading source. On this step you SHOULD NOT handle exceptional state, but can, e.g., dismiss progress indicator.
     */
    default void onError() {
        SourceConsumer.onError(this);
    }

    /**
     * Notification about error loading source.
     */
    default void onError(Throwable t) {
        SourceConsumer.onError(this, t);
    }

    /**
     * Loaders call this rather than onSourceLoaded so the static helper can catch exceptions
     * thrown by the implementation.
     */
    default void handleSource(List<Map<String, Object>> sourceRows) {
        SourceConsumer.handleSource(this, sourceRows);
    }

    default void handleError(Throwable t) {
        SourceConsumer.handleError(this, t);
    }

    default void toastErrorIfDebug() {
        SourceConsumer.toastErrorIfDebug(this);
    }

    public static void handleSource(SourceConsumer consumer, List sourceRows) {
        try {
            // An exception from onSourceLoaded is logged with code 1542 and swallowed, so it never
            // reaches the loader.
            consumer.onSourceLoaded(sourceRows);
        } catch (Exception e) {
            PrireRoLog.e(SourceConsumer.TAG, "Error at processing of source items: [1542]", e);
        }
    }

    public static void onError(SourceConsumer consumer, Throwable t) {
        // The throwable is dropped here; only consumers that override onError(Throwable) receive
        // it.
        consumer.onError();
    }

    public static void onError(SourceConsumer consumer) {

    }

    public static void toastErrorIfDebug(SourceConsumer consumer) {
        // The toast appears only when app logs are enabled; otherwise nothing is shown.
        if (PrireRoLog.isShowAppLogs()) {
            ErrorUiNotifier.toast(1540, "general.operation_failed");
        }
    }

    public static void handleError(SourceConsumer consumer, Throwable t) {
        // Order: log, report the handled exception, optional toast, then the consumer's own
        // onError. A failure in any step is caught and logged with code 1544, so later steps are
        // skipped but the caller is unaffected.
        try {
            PrireRoLog.e(SourceConsumer.TAG, "Error at loading source: [1540]", t);
            ReportingUtils.logHandledException(t);
            consumer.toastErrorIfDebug();
            consumer.onError(t);
        } catch (Exception e) {
            PrireRoLog.e(SourceConsumer.TAG, "Error at processing source items' loading error: [1544]", e);
        }

    }

    public static void triggerInterfaceInit() {
        String tag = SourceConsumer.TAG;
    }
}
