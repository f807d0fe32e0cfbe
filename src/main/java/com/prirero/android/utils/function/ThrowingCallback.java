/*
 * A no-argument action with no result that may throw any checked exception.
 */
package com.prirero.android.utils.function;

@FunctionalInterface
public interface ThrowingCallback {
  void call() throws Exception;
}
