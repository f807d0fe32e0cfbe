package com.prirero.android.models.ds;

import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

public abstract class SourceConsumer$$CC {
    /**
     * Any exception thrown by onSourceLoaded is logged and swallowed, so it never reaches the
     * loader.
     */
    public static void handleSource(SourceConsumer consumer, List sourceRows) {
        try {
            consumer.onSourceLoaded(sourceRows);
        } catch (Exception e) {
            PrireRoLog.e(SourceConsumer.TAG, "Error at processing of source items: [1542]", e);
        }
    }

    /**
     * The default forwards to the no-arg onError, so overriding either one is enough.
     */
    public static void onError(SourceConsumer consumer, Throwable t) {
        consumer.onError();
    }

    public static void onError(SourceConsumer consumer) {

    }

    public static void toastErrorIfDebug(SourceConsumer consumer) {
        if (PrireRoLog.isShowAppLogs()) {
            ErrorUiNotifier.toast(1540, "general.operation_failed");
        }
    }

    /**
     * The order is log, report, optional debug toast, then the consumer hook; a failure in any of
     * them is logged, not rethrown.
     */
    public static void handleError(SourceConsumer consumer, Throwable t) {
        try {
            PrireRoLog.e(SourceConsumer.TAG, "Error at loading source: [1540]", t);
            ReportingUtils.logHandledException(t);
            consumer.toastErrorIfDebug();
            consumer.onError(t);
        } catch (Exception e) {
            PrireRoLog.e(SourceConsumer.TAG, "Error at processing source items' loading error: [1544]", e);
        }

    }

    public static void $$triggerInterfaceInit() {
        String x = SourceConsumer.TAG;
    }
}
