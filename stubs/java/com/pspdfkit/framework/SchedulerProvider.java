// Stand-in for the PDF viewer SDK's background schedulers (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Background threads with a name; the priority is applied to the threads it creates. */
public final class SchedulerProvider {
    @NonNull private final String threadName;
    private ExecutorService executor;

    public SchedulerProvider(@NonNull String threadName) {
        this.threadName = threadName;
    }

    /** A scheduler whose threads run at the given priority (1 to 10). */
    @NonNull
    public synchronized Scheduler getScheduler(final int priority) {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread thread = new Thread(r, threadName + "-" + count.incrementAndGet());
                    thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(priority, Thread.MAX_PRIORITY)));
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return Schedulers.from(executor);
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
