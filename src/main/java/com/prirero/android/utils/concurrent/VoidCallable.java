/*
 * Lets code with no result stand in for a Callable<Void>: implementers write voidCall, and call
 * runs it and returns null.
 */
package com.prirero.android.utils.concurrent;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.concurrent.Callable;

@TargetApi(Build.VERSION_CODES.N)
public interface VoidCallable extends Callable<Void> {
  @Override
  default Void call() throws Exception {
    voidCall();
    return null;
  }

  void voidCall() throws Exception;

  // Default implementation of VoidCallable.call.
  public static Void call(VoidCallable callable) throws Exception {
    callable.voidCall();
    return null;
  }
}
