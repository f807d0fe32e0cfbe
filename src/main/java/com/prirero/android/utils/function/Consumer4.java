/*
 * An action taking four arguments of independent types and returning nothing.
 */
package com.prirero.android.utils.function;

@FunctionalInterface
public interface Consumer4<T1, T2, T3, T4> {
  void accept(T1 arg1, T2 arg2, T3 arg3, T4 arg4);
}
