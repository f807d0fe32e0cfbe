package com.prirero.android.appscripts.core;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the app scripts' pools, named "<pool name>-<n>" so that logs and debug info tell them
 * apart.
 */
public class JsDefaultThreadFactory implements ThreadFactory {

    public static final String JS_WORKERS_THREAD_POOL_NAME = "js-workers-pool";

    /**
     * Static, so one count is shared by every instance and subclass. A second pool goes on from
     * the next number instead of starting again at 1.
     */
    private static final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        Thread thread = new Thread(runnable, getThreadPoolName() + "-" + threadNumber.getAndIncrement());
        // Daemon threads do not keep the process alive when script work is still running.
        thread.setDaemon(true);
        return thread;
    }

    protected String getThreadPoolName() {
        return JS_WORKERS_THREAD_POOL_NAME;
    }
}
