/*
 * Extends CountDownLatch so a timed wait that runs out throws TimeoutException instead of
 * returning false. The exception message names the awaited work by the label given at
 * construction.
 */
package com.prirero.android.utils.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThrowingCountDownLatch extends CountDownLatch {
  private final String logTag;

  public ThrowingCountDownLatch(int count, String logTag) {
    super(count);
    this.logTag = logTag;
  }

  public ThrowingCountDownLatch(int count) {
    this(count, "awaited task");
  }

  public void awaitThrowing(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
    // await returns false only when the count has not reached zero before the timeout runs out.
    boolean completedInTime = super.await(timeout, unit);
    if (!completedInTime) throw new TimeoutException("Execution of " + logTag + " took more then " + timeout + " " + unit);
  }
}
