/*
 * Contract for fetching an activation code from a public app URL, reporting the code or the
 * failure through PublicAppCallback.
 */
package com.prirero.android.publicapp;

import android.support.annotation.NonNull;

public interface PublicAppManager {

  void getPublicActivationCode(@NonNull String publicAppUrl,
      @NonNull PublicAppCallback publicAppCallback);

  interface PublicAppCallback {
    void onActCodeSuccess(@NonNull String activationCode);
    void onActCodeFailed(@NonNull Throwable t);
  }

}
