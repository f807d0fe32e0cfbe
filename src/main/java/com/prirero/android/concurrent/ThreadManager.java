/*
 * Holds the app's shared executors: a general pool, a CBL pool and an image-loader pool, all sized
 * from the CPU count, plus a serial executor that feeds tasks one at a time into the general pool.
 * All state is static and built by the static initializer. A rejection in the general or CBL pool
 * clears every queue, shuts down and rebuilds all pools, restarts the serial chain and relaunches
 * the active event's sync.
 */
package com.prirero.android.concurrent;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class ThreadManager {


    private final static int KEEP_ALIVE = 1;
    private static ThreadPoolExecutor THREAD_POOL_EXECUTOR;
    private static ThreadPoolExecutor CBL_THREAD_POOL_EXECUTOR;
    private static ThreadPoolExecutor THREAD_POOL_EXECUTOR_IMAGELOADER;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 2 CPUs give core 3 and maximum 5; 4 CPUs give core 4 and maximum 8.
     * ThreadPoolExecutor adds threads beyond the core size only once its bounded queue is full.
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT, 3);
    private static final int MAXIMUM_POOL_SIZE = Math.max((CPU_COUNT * 2), 5);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Timber.d("Threads: actives: " + THREAD_POOL_EXECUTOR.getActiveCount() + ", pool size: " + THREAD_POOL_EXECUTOR.getPoolSize());
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * With capacity 256, a task is rejected only when 256 are already queued and the pool is at
     * maximum size. The field is static final, so a rebuilt pool reuses this same queue object.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(256);


    private static final ThreadFactory sCblThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Timber.d("Threads for CBL: actives: " + THREAD_POOL_EXECUTOR.getActiveCount() + ", pool size: " + THREAD_POOL_EXECUTOR.getPoolSize());
            return new Thread(r, "CBL Thread #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sCblPoolWorkQueue = new LinkedBlockingQueue<>(256);

    private final static Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final ThreadFactory sThreadFactoryImage = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Task ImageLoader #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueueImageLoader = new LinkedBlockingQueue<>(128);


    static {
        // Must stay after the queue and factory fields: static initializers run in textual order,
        // so placed earlier it would pass null queues and factories to the pools.
        initializeExecutors();
    }

    /**
     * Returns whichever instance is current; a restart replaces it, and work sent to an old
     * shut-down instance goes to that instance's rejection handler.
     */
    public static Executor getThreadPoolExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    public static Executor getCblThreadPoolExecutor() {
        return CBL_THREAD_POOL_EXECUTOR;
    }

    public static Executor getSerialExecutor() {
        return SERIAL_EXECUTOR;
    }

    public static Executor getThreadPoolExecutorImageLoader() {
        return THREAD_POOL_EXECUTOR_IMAGELOADER;
    }

    /**
     * Creates only the pools that are null or shut down, so a repeat call while they run changes
     * nothing.
     */
    public static void initializeExecutors() {
        if (THREAD_POOL_EXECUTOR == null || THREAD_POOL_EXECUTOR.isShutdown()) {
            THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    sPoolWorkQueue,
                    sThreadFactory,
                    new EventReStartingRejectedExecutionHandler("App"));
        }

        if (CBL_THREAD_POOL_EXECUTOR == null || CBL_THREAD_POOL_EXECUTOR.isShutdown()) {
            CBL_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    sCblPoolWorkQueue,
                    sCblThreadFactory,
                    new EventReStartingRejectedExecutionHandler("Cbl"));
        }

        if (THREAD_POOL_EXECUTOR_IMAGELOADER == null || THREAD_POOL_EXECUTOR_IMAGELOADER.isShutdown()) {
            THREAD_POOL_EXECUTOR_IMAGELOADER = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    sPoolWorkQueueImageLoader,
                    sThreadFactoryImage,
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            // Drops the rejected task and every waiting image task instead of
                            // restarting the other executors.
                            sPoolWorkQueueImageLoader.clear();
                        }
                    }
            );

            // Lets even core image threads end after one idle second, so an idle loader keeps no
            // threads.
            THREAD_POOL_EXECUTOR_IMAGELOADER.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * shutdownNow interrupts running tasks and drains each queue; the waits then allow up to one
     * second per pool, three in all, without confirming termination. An interrupt during a wait
     * propagates and skips the remaining waits.
     */
    public static void shutDownExecutors() throws InterruptedException {
        THREAD_POOL_EXECUTOR.shutdownNow();
        CBL_THREAD_POOL_EXECUTOR.shutdownNow();
        THREAD_POOL_EXECUTOR_IMAGELOADER.shutdownNow();

        THREAD_POOL_EXECUTOR.awaitTermination(1, TimeUnit.SECONDS);
        CBL_THREAD_POOL_EXECUTOR.awaitTermination(1, TimeUnit.SECONDS);
        THREAD_POOL_EXECUTOR_IMAGELOADER.awaitTermination(1, TimeUnit.SECONDS);
    }

    /**
     * Runs tasks one after another in submission order on the general pool; mTasks holds the
     * wrapped tasks still waiting, and mActive holds the one handed to the pool, or null when
     * idle.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // Chains to the next task even if this one throws, unless a restart has
                        // already moved on, so the queue never stalls.
                        synchronized (SerialExecutor.this) {
                            if (mActive == this) {
                                scheduleNext();
                            }
                        }
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running task's finally block picks
            // this one up.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // An empty queue sets mActive to null, which marks the executor idle for the next
            // execute.
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }

        /**
         * Called after the pools are rebuilt: the task sent to the old pool no longer matches
         * mActive, so its finally block will not chain, and the next waiting task starts on the
         * new pool instead.
         */
        private synchronized void reset() {
            mActive = null;
            scheduleNext();
        }
    }

    private static class EventReStartingRejectedExecutionHandler implements RejectedExecutionHandler {
        final String executorName;

        private EventReStartingRejectedExecutionHandler(String executorName) {
            this.executorName = executorName;
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            String errorMsg = executorName + " executor's work queue is full. Re-starting event";
            Timber.e(errorMsg);
            restartAllExecutorsAndEvent();
            ReportingUtils.logHandledException(new IllegalStateException(errorMsg));
        }

        protected void restartAllExecutorsAndEvent() {
            // Discards every waiting task in all three pools; the rejected runnable is not retried
            // either.
            sPoolWorkQueue.clear();
            sCblPoolWorkQueue.clear();
            sPoolWorkQueueImageLoader.clear();

            try {
                ThreadManager.shutDownExecutors();
            } catch (InterruptedException e) {
                Timber.w("Unable to shutdown executors", e);
            }

            initializeExecutors();
            ((SerialExecutor) SERIAL_EXECUTOR).reset();

            // Relaunches the active event's sync on the fresh executors; with no active event,
            // only an error is logged.
            PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
            if (activeEvent != null) {
                SyncFragment.startSyncFragmentWithPendingEvent(activeEvent);
            } else {
                Timber.e("Active event is null, unable to restart event");
            }
        }
    }
}
