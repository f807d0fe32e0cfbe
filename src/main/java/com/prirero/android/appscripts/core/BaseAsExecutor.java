/*
 * Runs JavaScript app scripts on a set of scheduled executors used as event loops, plus a fixed
 * worker pool for blocking work, both sized by JS_THREADS_COUNT. Construction builds the executors
 * first and then the engine. Each event-loop thread stores its own executor in a thread-local, so
 * code already running on a loop can schedule more work on that same loop. Script requests arrive
 * as an RxJava Single, a callback or a blocking call, and all pass through mRunScript's checks
 * before reaching the abstract runScriptInner. Shutdown reverses the order: engine, then
 * thread-local clean-up on each loop, then the executors.
 */
package com.prirero.android.appscripts.core;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.google.common.base.MoreObjects;
import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.commonjs.ScheduledFutureWithResources;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.appscripts.core.utils.CallableDecorator;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.helpers.ExecutorsHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.concurrent.ThrowingCountDownLatch;
import com.prirero.android.utils.concurrent.VoidCallable;
import com.prirero.android.utils.function.Callback;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import java8.util.concurrent.ThreadLocalRandom;
import java8.util.function.Consumer;
import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

public abstract class BaseAsExecutor implements AsExecutor {

    /**
     * Shared zero-length argument array for global-scope functions that are scheduled without
     * parameters.
     */
    private static final Object[] EMPTY_ARGS = new Object[]{};
    /**
     * Number of event loops and also of worker threads. It defaults to the processor count and is
     * read only inside initializeExecutorServices, so setJsThreadsCount affects only instances
     * initialized after the call.
     */
    private static int JS_THREADS_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * One entry per event loop, in creation order; getEventLoopExecutorService scans this order
     * when it looks for an idle loop. The list is emptied on shutdown.
     */
    private List<ScheduledThreadPoolExecutor> eventLoopExecutorServices;
    private ExecutorService workersExecutorService;

    private AppScripts appScripts = null;

    /**
     * Holds, on each event-loop thread, the executor that owns that thread; on any other thread it
     * is null.
     */
    @SuppressWarnings("NullableProblems")
    private ThreadLocal<ScheduledThreadPoolExecutor> threadLocalExecutor = new ThreadLocal<>();

    /**
     * Java runs initialize before any subclass constructor body, so overrides of
     * initializeJsEngine and decorateWithLogging run before subclass field initializers have been
     * assigned.
     */
    protected BaseAsExecutor() {
        initialize();
    }

    protected void initialize() {
        // Executors are created before the engine; shutdown tears them down in the opposite order.
        initializeExecutorServices();
        initializeJsEngine();
    }

    protected void initializeExecutorServices() {
        eventLoopExecutorServices = new ArrayList<>();

        // init event loop threads
        for (int i = 0; i < JS_THREADS_COUNT; i++) {
            // Each executor is made with an EventLoopThreadFactory, which differs from the worker
            // factory only in the pool name it reports.
            ScheduledThreadPoolExecutor ex = ExecutorsHelper
                    .newSingleThreadScheduledExecutor(new EventLoopThreadFactory());
            eventLoopExecutorServices.add(ex);
            // The first task queued on each loop records the executor in its own thread's
            // ThreadLocal. Because it goes through executeOnEventLoop, decorateWithLogging must
            // already work during construction.
            executeOnEventLoop(ex, () -> {
                threadLocalExecutor.set(ex);
            });
        }

        // workers
        workersExecutorService = Executors.newFixedThreadPool(JS_THREADS_COUNT, new JsDefaultThreadFactory());

        Timber.w("Initializing ex-rs " + getStateInfo());
    }

    @WorkerThread
    protected void shutdown() throws ExecutionException {
        // The engine is shut down while the event loops are still accepting tasks.
        shutdownJsEngine();
        shutdownExecutorServices();
    }

    private void shutdownExecutorServices() throws ExecutionException {
        Timber.w("Cleaning-up  ex-rs " + getStateInfo());
        // ThreadLocal.remove only clears the calling thread's value, so the removal has to run on
        // each loop's own thread. The wait is up to 5 seconds per loop, and a timeout is logged
        // rather than thrown.
        executeOnEachEventLoopSync("clean-up executors refs", () -> threadLocalExecutor.remove());
        // shutdownNow interrupts running worker tasks and drops queued ones. Event loops get plain
        // shutdown, which still runs tasks already queued.
        workersExecutorService.shutdownNow();
        StreamSupport.stream(eventLoopExecutorServices).forEach(ExecutorService::shutdown);
        // Once the list is cleared, getEventLoopExecutorService fails its verify check and
        // executeOnEachEventLoop submits nothing.
        eventLoopExecutorServices.clear();
    }

    @CallSuper
    protected void shutdownJsEngine() throws ExecutionException {
        // Overrides are required by CallSuper to call this so that shared AsEvent state is
        // cleared.
        AsEvent.cleanShared();
    }

    /**
     * Returns the first loop, in list order, that reports zero active threads; otherwise it
     * returns a uniformly random loop. With three loops where only the second is idle, the second
     * is returned. If all three are busy, nextInt(0, 3) yields index 0, 1 or 2. getActiveCount is
     * approximate, so concurrent callers can land on the same loop.
     */
    protected synchronized ScheduledExecutorService getEventLoopExecutorService() {
        // Verify throws VerifyException when no loops exist, for example after shutdown.
        Verify.verify(!eventLoopExecutorServices.isEmpty(), "No event loops found: " + getStateInfo());

        // Prefer an idle event loop; if all are busy, pick a random one
        for (ScheduledThreadPoolExecutor executor : eventLoopExecutorServices) {
            if (executor.getActiveCount() == 0) {
                return executor;
            }
        }

        int randomIndex = ThreadLocalRandom.current().nextInt(0, eventLoopExecutorServices.size());
        ScheduledExecutorService service = eventLoopExecutorServices.get(randomIndex);
        return service;
    }

    protected synchronized ExecutorService getWorkersExecutorService() {
        return workersExecutorService;
    }

    @Override
    public ScheduledExecutorService getCurrentEventLoopExecutorService() {
        // Non-null only on a thread created for an event loop. Calling this from a worker or a UI
        // thread throws VerifyException.
        ScheduledExecutorService executorService = threadLocalExecutor.get();
        Verify.verifyNotNull(executorService, "No context found for thread: " + getDebugInfo());
        return executorService;
    }

    @NonNull
    protected JsEngine<?, ?> getJsEngine() {
        return JsEngine.getInstance();
    }

    protected JsDoneToJavaCallBack asJsToJavaCallBack(OnScriptExecutedCallBack javaCallbackFunction) {
        return new JsDoneToJavaCallBack(javaCallbackFunction);
    }

    @NonNull
    private OnScriptExecutedCallBack getEmitRxSingleCallBack(SingleEmitter<Object> emitter) {
        // Bridges the callback style to Rx: a success becomes onSuccess and an error becomes
        // onError on the emitter.
        return new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object resultObj) {
                emitter.onSuccess(resultObj);
            }

            @Override
            public void onErrorResult(Throwable error) {
                emitter.onError(error);
            }
        };
    }

    private Single<Object> createSingle(Consumer<OnScriptExecutedCallBack> runScript) {
        // Single.create runs this lambda once per subscription, so nothing executes until
        // subscribe, and each new subscriber runs the script again.
        return Single.create(emitter -> {
            OnScriptExecutedCallBack emitRxSingleCallBack = getEmitRxSingleCallBack(emitter);
            runScript.accept(emitRxSingleCallBack);
        });
    }

    @Override
    @NonNull
    public Single<Object> performScript(String scriptSource, Map<String, Object> params, String jsSourceName) {
        return createSingle(emitSingleCallBack -> runScript(scriptSource, params, jsSourceName, emitSingleCallBack));
    }

    @Override
    public void runScript(String scriptSource, Map<String, Object> params, String jsSourceName, OnScriptExecutedCallBack callbackFunction) {
        mRunScript(scriptSource, params, jsSourceName, callbackFunction);
    }

    private void mRunScript(String scriptSource, Map<String, Object> params, String jsSourceName, OnScriptExecutedCallBack callbackFunction) {
        JsDoneToJavaCallBack jsToJavaCallBack = asJsToJavaCallBack(callbackFunction);

        // The checks run in order, null source first and then the enabled flag. Both failures are
        // reported through the wrapped callback instead of being thrown, so runScriptInner never
        // sees them.
        if (scriptSource == null) {
            jsToJavaCallBack.handleErrorResult("Unable to execute null script for path: " + jsSourceName);
        } else if (!getAppScripts().appScriptsEnabled()) {
            jsToJavaCallBack.handleErrorResult("App Script is not enabled");
        } else {
            runScriptInner(scriptSource, params, jsSourceName, jsToJavaCallBack);
        }
    }

    /**
     * Implementations receive a non-null source with scripts enabled and report completion through
     * the given callback.
     */
    protected abstract void runScriptInner(String scriptSource, Map<String, Object> params, String jsSourceName,
                                           JsDoneToJavaCallBack callback);

    @Override
    @NonNull
    public Single<Object> performScript(@Nullable AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue) {
        return createSingle(emitSingleCallBack -> runScript(scriptInfo, paramsExtraKey, paramsExtraValue, emitSingleCallBack));
    }

    @Override
    public void runScript(@Nullable AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue, OnScriptExecutedCallBack callbackFunction) {
        // A null info and an IOException from loading the source both go to the callback. Other
        // runtime exceptions propagate to the caller.
        if (scriptInfo == null) {
            callbackFunction.onErrorResult(new IllegalArgumentException("Nothing to execute, script info is null"));
        } else {
            try {
                String jsSourceCode = getJsSourceCode(scriptInfo);
                Map<String, Object> paramsWithExtra = withExtra(scriptInfo, paramsExtraKey, paramsExtraValue);
                runScript(jsSourceCode, paramsWithExtra, scriptInfo.getJsPath(), callbackFunction);
            } catch (IOException e) {
                callbackFunction.onErrorResult(e);
            }
        }
    }

    @NonNull
    private String getJsSourceCode(@Nullable AppScriptInfo scriptInfo) throws IOException {
        // The source is looked up by the script's JS path in the current AppScripts.
        return getAppScripts().getJsSourceCode(scriptInfo.getJsPath());
    }

    /**
     * If either the key or the value is null, the script's params are returned as-is, possibly
     * null. Otherwise the pair is put into the map getParams returned, or into a new single-entry
     * HashMap when that is null. For example, params {a=1} with key "b" and value 2 give {a=1,
     * b=2}.
     */
    protected Map<String, Object> withExtra(AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue) {
        Map<String, Object> paramsWithExtra;
        if (paramsExtraKey == null || paramsExtraValue == null) {
            paramsWithExtra = scriptInfo.getParams();
        } else {
            HashMap<String, Object> emptyParams = new HashMap<>(1, 1);
            paramsWithExtra = MoreObjects.firstNonNull(scriptInfo.getParams(), emptyParams);
            paramsWithExtra.put(paramsExtraKey, paramsExtraValue);
        }
        return paramsWithExtra;
    }

    @Override
    @NonNull
    public Single<Object> performScript(@Nullable AppScriptInfo scriptInfo) {
        return createSingle(emitSingleCallBack -> runScript(scriptInfo, emitSingleCallBack));
    }

    @Override
    public Object runScriptSynchronously(String scriptSource, Map<String, Object> params, String jsSourceName) throws Throwable {
        // Uses a default wait of 30 seconds.
        return runScriptSynchronously(scriptSource, params, jsSourceName, 30);
    }

    @Override
    public Object runScriptSynchronously(String scriptSource, Map<String, Object> params, String jsSourceName, int maxSecondsToWaitJsExecution) throws InterruptedException, Throwable, ErrorResultException {
        // The latch has a count of one and is released by whichever callback fires. When runScript
        // reports an error synchronously, such as for a null source, the latch is already at zero
        // before the await.
        ThrowingCountDownLatch jsFinishedLatch = new ThrowingCountDownLatch(1, "JS (" + jsSourceName + ")");

        // The AtomicReferences carry the outcome from the callback's thread to this waiting
        // thread.
        AtomicReference<Object> resultReference = new AtomicReference<>();
        AtomicReference<Throwable> errorReference = new AtomicReference<>();

        runScript(scriptSource, params, jsSourceName, new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object resultObj) {
                resultReference.set(resultObj);
                jsFinishedLatch.countDown();
            }

            @Override
            public void onErrorResult(Throwable error) {
                errorReference.set(error);
                jsFinishedLatch.countDown();
            }
        });

        jsFinishedLatch.awaitThrowing(maxSecondsToWaitJsExecution, TimeUnit.SECONDS);

        // A recorded error wins and is rethrown unchanged; otherwise the recorded result is
        // returned, possibly null.
        Throwable errorFromJs = errorReference.get();
        if (errorFromJs != null) {
            throw errorFromJs;
        }

        return resultReference.get();
    }

    @Override
    public @Nullable Object runScriptSynchronously(AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue) throws Throwable {
        String jsSourceCode = getJsSourceCode(scriptInfo);
        Map<String, Object> paramsWithExtra = withExtra(scriptInfo, paramsExtraKey, paramsExtraValue);
        return runScriptSynchronously(jsSourceCode, paramsWithExtra, scriptInfo.getJsPath());
    }

    @Override
    public @Nullable Object runScriptSynchronously(AppScriptInfo scriptInfo) throws Throwable {
        // With a null key and value, withExtra leaves the script's params untouched.
        return runScriptSynchronously(scriptInfo, null, null);
    }

    @Override
    public void runScript(@Nullable AppScriptInfo scriptInfo, OnScriptExecutedCallBack callbackFunction) {
        runScript(scriptInfo, null, null, callbackFunction);
    }

    @Override
    public void runScript(@Nullable AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue) {
        // Fire-and-forget variant: a success is ignored and an error is only logged with the
        // script's path.
        runScript(scriptInfo, paramsExtraKey, paramsExtraValue, new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object resultObj) {
                // nothing
            }

            @SuppressWarnings("LoggingPlanter")
            @Override
            public void onErrorResult(Throwable error) {
                Timber.e(error, "Error at execution of AppScript: " + (scriptInfo != null ? scriptInfo.getJsPath() : "null"));
            }
        });
    }

    @NonNull
    protected <V> Future<V> executeOnEventLoop(final ScheduledExecutorService eventLoopExecutor, Callable<V> callable) {
        Future<V> result;
        // Submitting to a shut-down executor would raise RejectedExecutionException. Instead the
        // shared placeholder future is returned, and its get returns null immediately.
        if (eventLoopExecutor.isShutdown()) {
            Timber.v("Unable to run on " + eventLoopExecutor + " after shut-down. Skipping. " + getDebugInfo());
            //noinspection unchecked
            result = (Future<V>) NullStateScheduledFuture.instance;
        } else {
            // Every event-loop task is wrapped by the subclass's logging decorator.
            result = eventLoopExecutor.submit(decorateWithLogging(callable));
        }
        return result;
    }

    protected List<Future<Void>> executeOnEachEventLoop(final String logTag, VoidCallable callable) {
        // A single decorator is shared by every loop, so the completion log line appears once per
        // loop that runs it.
        CallableDecorator<Void> callableDecorator = new CallableDecorator<>(callable, () -> Timber.v(logTag + " completed " + getDebugInfo()));
        List<Future<Void>> futures = StreamSupport.stream(eventLoopExecutorServices)
                .map(ex -> executeOnEventLoop(ex, callableDecorator))
                .collect(Collectors.toList());
        return futures;
    }

    protected Future<Void> executeOnEventLoop(ScheduledExecutorService eventLoopExecutor, VoidCallable callable) {
        return executeOnEventLoop(eventLoopExecutor, (Callable) callable);
    }

    protected Future<Void> executeOnEventLoop(VoidCallable callable) {
        // The target loop is chosen by getEventLoopExecutorService: an idle one if possible,
        // otherwise a random one.
        return executeOnEventLoop((Callable) callable);
    }

    protected void executeOnEventLoopSync(final String logTag, VoidCallable callable) throws ExecutionException {
        Future<Void> future = executeOnEventLoop(callable);
        // Waits up to 5 seconds for the task; a timeout is logged, not thrown.
        wait(logTag, future);
    }

    @Override
    public void executeOnEachEventLoopSync(final String logTag, VoidCallable voidCallable) throws ExecutionException {
        List<Future<Void>> futures = executeOnEachEventLoop(logTag, voidCallable);
        wait(logTag, futures);
    }

    private void wait(final String logTag, List<Future<Void>> futures) throws ExecutionException {
        for (Future<Void> f : futures) {
            wait(logTag, f);
        }
    }

    /**
     * Waits at most 5 seconds. Interruption and timeout are logged and swallowed, while a failure
     * inside the task propagates as ExecutionException. The finally block logs in every case.
     */
    private void wait(final String logTag, Future f) throws ExecutionException {
        try {
            f.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException e) {
            Timber.e(e, "Unable to " + logTag + ". Leak might occur...");
        } finally {
            Timber.v("Finished " + logTag + " (single thread future).");
        }
    }

    @Override
    public <V> Future<V> executeOnEventLoop(Callable<V> callable) {
        return executeOnEventLoop(getEventLoopExecutorService(), callable);
    }

    @Override
    public Future<?> executeFunctionOnCurrentEventLoop(AsFunction function, Object[] functionParams) {
        // Must run on an event-loop thread. The function then runs later on that same loop,
        // keeping it on the caller's loop.
        ScheduledExecutorService currentEventLoopExecutor = getCurrentEventLoopExecutorService();
        return executeFunctionOnEventLoop(currentEventLoopExecutor, function, functionParams);
    }

    @Override
    public @NonNull Future<?> executeFunctionOnEventLoop(ScheduledExecutorService eventLoopExecutor, @NonNull AsFunction function, Object[] functionParams) {
        Verify.verifyNotNull(function, "Nothing to execute, function is null");
        Callable<?> funcBasedCallable = asCallable(function, functionParams);
        return executeOnEventLoop(eventLoopExecutor, funcBasedCallable);
    }

    protected Callable<?> asCallable(AsFunction function, Object[] functionParams) {
        // The call is deferred until an executor runs the callable, and the params array is passed
        // as given.
        return () -> function.call(functionParams);
    }

    @Override
    public Future<?> executeFunctionOnEventLoop(AsFunction function, Object... functionParams) {
        // Unlike the overload above, this one may pick any loop and does not need to be called
        // from an event-loop thread.
        ScheduledExecutorService currentEventLoopExecutor = getEventLoopExecutorService();
        return executeFunctionOnEventLoop(currentEventLoopExecutor, function, functionParams);
    }

    @Override
    public ScheduledFutureWithResources<?> scheduleInGlobalScope(AsFunctionWithResources function, Callback onTimeOut, long delayMillis) {
        Verify.verifyNotNull(function, "Nothing to execute, function is null");

        Callable<?> pendingFunc = asCallable(function, EMPTY_ARGS);
        // Combines the timeout callback and the pending function into the single callable that
        // gets scheduled.
        CallableDecorator<?> callable = new CallableDecorator<>(onTimeOut, pendingFunc);

        // Scheduled on the caller's own loop, so this must be invoked from an event-loop thread.
        ScheduledFuture<?> scheduledJSFuture = scheduleOnCurrentEventLoop(callable, delayMillis);
        // Freeing resources is not done here; it is handed to ScheduledFutureWithResources as a
        // callback.
        Callback callback = function::freeResources;

        return new ScheduledFutureWithResources<>(scheduledJSFuture, callback);
    }

    @Override
    public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(final Callable<V> callable, long delayMillis) {
        // The delay is in milliseconds, and the task is wrapped with logging. Off an event-loop
        // thread, this throws VerifyException before anything is scheduled.
        ScheduledFuture<V> scheduledJSFuture = getCurrentEventLoopExecutorService()
                .schedule(decorateWithLogging(callable), delayMillis, TimeUnit.MILLISECONDS);
        return scheduledJSFuture;
    }

    @Override
    public void executeAppScriptsWorker(VoidCallable callable) {
        ExecutorService workersExecutor = getWorkersExecutorService();
        // After shutdown the task is skipped with a warning. No future is returned in either case,
        // so the caller cannot observe the task's outcome.
        if (workersExecutor.isShutdown()) {
            Timber.w("Unable to run on " + workersExecutor + " after shut-down. Skipping. " + getDebugInfo());
        } else {
            workersExecutor.submit(decorateWithLogging(callable));
        }
    }

    @Override
    public void executeAppScriptsWorker(Supplier<Object[]> workerThreadTask, @NonNull AsFunction eventLoopCallback) {
        // The loop is captured here, on the calling event-loop thread, because the thread-local is
        // empty on the worker. The worker's result is then posted back to this same loop.
        ScheduledExecutorService eventLoopExecutor = getCurrentEventLoopExecutorService();
        executeAppScriptsWorker(() -> {
            Object[] callBackArgs = workerThreadTask.get();
            executeFunctionOnEventLoop(eventLoopExecutor, eventLoopCallback, callBackArgs);
        });
    }

    public AppScripts getAppScripts() {
        // Defaults lazily to the AppScripts singleton unless setAppScripts has injected another
        // instance.
        if (appScripts == null) {
            appScripts = AppScripts.INSTANCE;
        }
        return appScripts;
    }

    @Override
    @VisibleForTesting
    public void setAppScripts(AppScripts appScripts) {
        this.appScripts = appScripts;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public static void setJsThreadsCount(int newThreadsCount) {
        JS_THREADS_COUNT = newThreadsCount;
    }

    @NonNull
    private String getStateInfo() {
        List<String> eventLoops = StreamSupport.stream(eventLoopExecutorServices)
                .map(this::getShortExecutorInfo)
                .collect(Collectors.toList());
        // Yields text such as "ex{<hash>, active: true}#4" for a pool that has created four
        // threads.
        String workersInfo = getShortExecutorInfo(workersExecutorService) + getPoolSize(workersExecutorService);
        return MoreObjects.toStringHelper(this)
                .add("id", hashCode())
                .add("eventLoops", eventLoops)
                .add("workers", workersInfo)
                .toString();
    }

    @Override
    public String toString() {
        return getStateInfo();
    }

    @NonNull
    protected String getShortExecutorInfo(ExecutorService ex) {
        // "active" means the executor is not shut down; it says nothing about whether the executor
        // is busy.
        return "ex{" + ex.hashCode() + ", active: " + !ex.isShutdown() + "}";
    }

    @NonNull
    protected String getPoolSize(ExecutorService workersExecutorService) {
        // getPoolSize counts threads created so far, and a fixed pool creates them as tasks
        // arrive, up to its fixed size.
        return workersExecutorService instanceof ThreadPoolExecutor
                ? "#" + ((ThreadPoolExecutor) workersExecutorService).getPoolSize()
                : "#unknown";
    }

    /**
     * Placeholder future used when submitting to a shut-down loop. It is never done and never
     * cancelled, its delay is zero, it compares equal to any Delayed, and both get methods return
     * null without blocking.
     */
    public static class NullStateScheduledFuture<V> implements ScheduledFuture<V> {

        /**
         * One raw shared instance is cast to whatever V the caller expects.
         */
        public static final NullStateScheduledFuture instance = new NullStateScheduledFuture();

        private NullStateScheduledFuture() {
        }

        @Override
        public long getDelay(@NonNull TimeUnit unit) {
            return 0;
        }

        @Override
        public int compareTo(@NonNull Delayed o) {
            return 0;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }
    }

    /**
     * Applied to every submission to event loops and workers, including the thread-local setup run
     * during construction.
     */
    @NonNull
    protected abstract <V> LoggingCallableDecorator<V> decorateWithLogging(Callable<V> callable);

    /**
     * Called from the constructor, right after the executors are created.
     */
    protected abstract void initializeJsEngine();

    /**
     * Overrides only the pool name that JsDefaultThreadFactory uses for event-loop threads.
     */
    public static class EventLoopThreadFactory extends JsDefaultThreadFactory {
        public static final String JS_EVENT_LOOP_THREAD_POOL_NAME = "event-loop-pool";

        @Override
        protected String getThreadPoolName() {
            return JS_EVENT_LOOP_THREAD_POOL_NAME;
        }
    }
}
