/*
 * Carries an error flag and an error message together. Both fields are final, set once in the
 * constructor, and read through the getters or toString.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

public final class NativeResult {
  /*package*/ final boolean mHasError;
  /*package*/ final String mErrorString;

  public NativeResult(boolean hasError,
                      @NonNull String errorString) {
    this.mHasError = hasError;
    this.mErrorString = errorString;
  }

  public final boolean getHasError() {
    return this.mHasError;
  }

  @NonNull
  public final String getErrorString() {
    return this.mErrorString;
  }

  @Override
  public final String toString() {
    return "NativeResult{"
        + "mHasError=" + mHasError
        + "," + "mErrorString=" + mErrorString
        + "}";
  }

}
