/*
 * Pairs the loading screen's view with its presenter: the presenter's actions drive the view, and
 * dismiss reports back through ViewDismissedCallback.
 */
package com.prirero.android.pdf.loading;

import android.support.annotation.NonNull;

public interface LoadPdfContract {

  interface View {
    void showProgressBar();

    void hideProgressBar();

    void dismiss(@NonNull ViewDismissedCallback fragmentDismiss);

    void showToastMessage(@NonNull String message);

    void showCancel();

    void hideCancel();
  }

  interface UserActionsListener {
    void loadPdf();

    void cancelPdfLoading();

    void stopPdfLoading();
  }

  interface ViewDismissedCallback {
    void onDismissed();
  }

}
