/*
 * Completable observer that ignores completion and logs any error together with its exception.
 */
package com.pspdfkit.framework;

import io.reactivex.observers.DisposableCompletableObserver;

public class LoggingCompletableObserver extends DisposableCompletableObserver {
  @Override
  public void onComplete() {}

  @Override
  public void onError(Throwable e) {
    PdfLog.errorWithException(-1, "PSPDFKit", e, "Exception in observer!", new Object[0]);
  }
}
