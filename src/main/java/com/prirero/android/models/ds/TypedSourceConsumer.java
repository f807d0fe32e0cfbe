/*
 * Callback base for typed loads: loaders report through the package-private handle methods, which
 * log and report errors and swallow exceptions thrown by subclass callbacks.
 */
package com.prirero.android.models.ds;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

public abstract class TypedSourceConsumer<T> {
  protected static final String TAG = TypedSourceConsumer.class.getSimpleName();

  public abstract void onTypedSourceLoaded(@Nullable T t);

  /**
   * Exceptions from the subclass callback are logged and swallowed, never reaching the loader.
   */
  void handleTypedSource(final T loadedTyped) {
    try {
      onTypedSourceLoaded(loadedTyped);
    } catch (Exception e) {
      PrireRoLog.e(TAG, "Error at processing of typed source: [1543]", e);
    }
  }

  protected void onError(Throwable t){
    onError();
  }

  protected void onError(){}

  private void toastErrorIfDebug() {
    if (PrireRoLog.isShowAppLogs()) {
      ErrorUiNotifier.toast(1541, "general.operation_failed");
    }
  }

  /**
   * Runs log, handled-exception report, debug-only toast, then the onError hook; an exception in
   * any step is logged and skips the steps after it.
   */
  void handleError(Throwable t){
    try {
      PrireRoLog.e(TAG, "Error at loading typed source: [1541]", t);
      ReportingUtils.logHandledException(t);
      toastErrorIfDebug();
      onError(t);
    } catch (Exception e) {
      PrireRoLog.e(TAG, "Error at processing typed source's loading error: [1545]", e);
    }
  }

  public static class ResultType<T> extends TypeReference<T> {
  }
}
