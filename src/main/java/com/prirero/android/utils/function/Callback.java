/*
 * A no-argument action with no result that cannot throw checked exceptions.
 */
package com.prirero.android.utils.function;

@FunctionalInterface
public interface Callback {
  void call();
}
