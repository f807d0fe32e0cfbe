/*
 * Creates a scheduled executor with a single core thread from the given factory, so its tasks run
 * one after another.
 */
package com.prirero.android.helpers;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class ExecutorsHelper {

    public static ScheduledThreadPoolExecutor newSingleThreadScheduledExecutor(ThreadFactory threadFactory) {
        return new ScheduledThreadPoolExecutor(1, threadFactory);
    }
}
