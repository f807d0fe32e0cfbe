package com.prirero.android.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * The app's background task: doInBackground runs on one of the pools that {@link ThreadManager}
 * holds, every other hook runs on the main thread. A failure of doInBackground goes to onError
 * instead of onSuccess. The outcome is delivered even after cancel(), so hooks that must ignore a
 * late reply check isCancelled(); onCancelled follows it. A task runs only once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Bound to the main looper, so every posted hook runs on the main thread, whichever thread
     * started the task.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean mStarted = new AtomicBoolean();
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private volatile Thread mWorker;

    protected abstract Result doInBackground(Params... params) throws Exception;

    protected void onPreExecute() {
        // Override to prepare on the main thread before the background work.
    }

    protected void onSuccess(Result result) {
        // Override to handle the result.
    }

    protected void onError(Throwable t) {
        Timber.w(t, "%s failed", getClass().getName());
    }

    protected void onProgressUpdate(Progress... values) {
        // Override to show progress.
    }

    protected void onCancelled() {
        // Override to handle cancellation.
    }

    /**
     * Runs on the general pool.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(ThreadManager.getThreadPoolExecutor(), params);
    }

    /**
     * Runs after every task that was started the same way before it.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        return executeOnExecutor(ThreadManager.getSerialExecutor(), params);
    }

    /**
     * Runs on the pool kept for database (Couchbase Lite) work.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeForCbl(Params... params) {
        return executeOnExecutor(ThreadManager.getCblThreadPoolExecutor(), params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // compareAndSet makes a second execute fail, even when two threads race to start it.
        if (!mStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        // onPreExecute runs before the work is queued, so it always precedes doInBackground.
        // Started off the main thread, the whole start is posted and execute returns first.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runInBackground(params);
                    }
                });
            }
        });
        return this;
    }

    private void runInBackground(Params[] params) {
        if (mCancelled.get()) {
            // Cancelled before it started: no work, no outcome.
            post(new Runnable() {
                @Override
                public void run() {
                    onCancelled();
                }
            });
            return;
        }
        // Set only while doInBackground runs, so cancel(true) interrupts this task and not
        // whatever the pool thread runs next.
        mWorker = Thread.currentThread();
        Result result = null;
        Throwable error = null;
        try {
            result = doInBackground(params);
        } catch (Throwable t) {
            error = t;
        } finally {
            mWorker = null;
            // A cancel(true) may have interrupted this pool thread; the flag must not leak to
            // the next task.
            Thread.interrupted();
        }
        final Result finalResult = result;
        final Throwable finalError = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (finalError != null) {
                    onError(finalError);
                } else {
                    onSuccess(finalResult);
                }
                // Checked at delivery time, so a cancel made during the work or before this runs
                // gives onSuccess or onError, then onCancelled.
                if (mCancelled.get()) {
                    onCancelled();
                }
            }
        });
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Progress stops once the task is cancelled, but updates already posted still arrive.
        if (mCancelled.get()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Marks the task cancelled; with mayInterruptIfRunning the thread running doInBackground is
     * interrupted too. Returns false when it was cancelled already.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (!mCancelled.compareAndSet(false, true)) {
            return false;
        }
        Thread worker = mWorker;
        // Cancelled before doInBackground starts, there is no thread to interrupt; runInBackground
        // then sees the flag and skips the work.
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }

    private static void runOnMainThread(Runnable r) {
        // Already on the main thread, it runs at once, so onPreExecute happens before execute
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    private static void post(Runnable r) {
        sMainHandler.post(r);
    }
}
