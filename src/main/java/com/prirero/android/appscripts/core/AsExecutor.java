package com.prirero.android.appscripts.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.prirero.android.appscripts.core.commonjs.ScheduledFutureWithResources;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.concurrent.VoidCallable;
import com.prirero.android.utils.function.Callback;

import io.reactivex.Single;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import java8.util.function.Supplier;

/**
 * Runs AppScripts and schedules JS work on event loops, in sync, async and Rx forms.
 */
public interface AsExecutor {

    /**
     * Rebuilds the execution runtime.
     */
    void reInitInstance() throws ExecutionException;

    /**
     * Cleans the cached scripts of the execution runtime.
     */
    @WorkerThread
    void cleanJsScriptsCache() throws ExecutionException;

    /**
     * Runs the script asynchronously and reports the result to the callback.
     */
    void runScript(@Nullable AppScriptInfo scriptInfo, final OnScriptExecutedCallBack callback);


    /**
     * Runs the script and emits its result.
     */
    Single<Object> performScript(String scriptName, Map<String, Object> params, final String jsFunctionName);

    /**
     * Runs the script described by scriptInfo and emits its result; scriptInfo may be null.
     */
    Single<Object> performScript(@Nullable AppScriptInfo scriptInfo);

    /**
     * Like the one above, but calls the named JS function with a single argument.
     */
    Single<Object> performScript(@Nullable AppScriptInfo scriptInfo, String jsFunctionName, Object param);

    /**
     * Fire-and-forget form: no callback and no result.
     */
    void runScript(@Nullable AppScriptInfo scriptInfo, String jsFunctionName, Object param);

    void runScript(String scriptName, Map<String, Object> params, final String jsFunctionName,
                   final OnScriptExecutedCallBack callback);

    /**
     * Runs the script and blocks until its result is available.
     *
     * @param scriptInfo
     * @return result of script execution
     */
    Object runScriptSynchronously(AppScriptInfo scriptInfo) throws Throwable;

    /**
     * Runs the script and blocks until its result is available.
     */
    Object runScriptSynchronously(String scriptName, Map<String, Object> params, final String callBack)
            throws Throwable;

    /**
     * Runs the script and blocks until its result is available.
     */
    Object runScriptSynchronously(String scriptName, Map<String, Object> params, final String callBack, int timeout)
            throws InterruptedException, Throwable, ErrorResultException;

    /**
     * Blocking form that calls the named function with one argument. It rethrows whatever the
     * script threw.
     */
    Object runScriptSynchronously(AppScriptInfo scriptInfo, String callBack, Object param) throws Throwable;

    @NonNull
    String getDebugInfo();

    /**
     * Executes the function on the current event loop.
     */
    Future<?> executeFunctionOnCurrentEventLoop(final AsFunction func, final Object[] arguments);

    /**
     * Executes the callable on the event loop.
     */
    <V> Future<V> executeOnEventLoop(final Callable<V> func);

    /**
     * Runs the function on the event loop and returns a Future for its completion.
     */
    Future<?> executeFunctionOnEventLoop(final AsFunction func, final Object[] arguments);

    /*
     * Executes the function on the given executor service.
     */
    @NonNull
    Future<?> executeFunctionOnEventLoop(@NonNull final ScheduledExecutorService scheduledExecutorService,
                                         @NonNull final AsFunction asFunction, @NonNull final Object[] arguments);

    /**
     * Executor for the event loop of the calling context.
     */
    ScheduledExecutorService getCurrentEventLoopExecutorService();

    /**
     * Runs the task on the AppScripts worker.
     */
    void executeAppScriptsWorker(VoidCallable runnable);

    /**
     * The supplier builds the call arguments for the function.
     */
    void executeAppScriptsWorker(Supplier<Object[]> argSupplier, @NonNull AsFunction function);

    /**
     * Async form with a named function, one argument and a result callback.
     */
    void runScript(@Nullable AppScriptInfo scriptInfo, String jsFunctionName, Object param, OnScriptExecutedCallBack callback);

    <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> task, long millis);

    /**
     * Scheduled in the global scope; the returned future holds resources tied to the function.
     */
    ScheduledFutureWithResources<?> scheduleInGlobalScope(
            final AsFunctionWithResources function, final Callback callback, long millis
    );

    /**
     * Replaces the script sources the executor uses.
     */
    @VisibleForTesting
    void setAppScripts(AppScripts appScripts);

    /**
     * Runs the task on every event loop and blocks until all are done.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    void executeOnEachEventLoopSync(String scheduleName, VoidCallable runnable) throws ExecutionException;

    static AsExecutor getInstance() {
        return AsExecutorHelper.getInstance();
    }

    static void killInstance() throws ExecutionException {
        AsExecutorHelper.killInstance();
    }

    static void reInitInstanceStatic() throws ExecutionException {
        AsExecutorHelper.reInitInstanceStatic();
    }
}
