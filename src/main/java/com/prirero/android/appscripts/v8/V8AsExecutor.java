/*
 * Runs app scripts on J2V8 runtimes, one per event-loop thread, held in thread locals.
 * initializeJsEngine builds each runtime with console, a shared anchor object, require and
 * timeouts. runScriptInner compiles the given function source on a loop, calls it with a context
 * object, the params and a done-callback, then releases every handle it created. Shutdown releases
 * the runtimes on each loop and waits. A process-wide instance comes from getInstance, is rebuilt
 * by reInitV8Instance, and is replaced by killInstance with a no-op subclass.
 */
package com.prirero.android.appscripts.v8;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.prirero.android.appscripts.core.BaseAsExecutor;
import com.prirero.android.appscripts.core.JsDoneToJavaCallBack;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.AsContext;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.appscripts.v8.context.JavaAnchorOfJsSharedForAsEvent;
import com.prirero.android.appscripts.v8.utils.V8LoggingCallableDecorator;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import io.alicorn.v8.V8JavaAdapter;
import io.alicorn.v8.V8JavaObjectUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

public class V8AsExecutor extends BaseAsExecutor {

    static {
        setJsThreadsCount(1);
    }

    public static class NullStateAsExecutor extends V8AsExecutor {
        @Override
        protected void initialize() {
        }

        @Override
        public void executeAppScriptsWorker(VoidCallable callable) {
        }

        @Override
        public <V> Future<V> executeOnEventLoop(Callable<V> callable) {
            return BaseAsExecutor.NullStateScheduledFuture.instance;
        }

        @Override
        protected void shutdown() {
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void runScript(String jsFunUnknownSource, Map<String, Object> paramsAsMap, final String jsSourceName, OnScriptExecutedCallBack callbackFunction) {
        }

        @Override
        protected void clearRequireCacheAndContext() {
        }

        @Override
        public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> callable, long delayMillis) {
            return BaseAsExecutor.NullStateScheduledFuture.instance;
        }
    }

    @NonNull
    @Override
    protected JsEngine<?, ?> getJsEngine() {
        return V8JsEngine.INSTANCE;
    }

    /**
     * Process-wide executor, created lazily by getInstance and replaced by reInitV8Instance and
     * killInstance.
     */
    protected static V8AsExecutor instance;

    public static V8AsExecutor getInstance() {
        if (instance == null) {
            instance = createAsExecutorInner();
        }

        return instance;
    }

    @WorkerThread
    synchronized public static void reInitV8Instance() throws ExecutionException {
        if (instance != null) {
            instance.shutdown();
        }
        instance = createAsExecutorInner();
    }

    @Override
    public void reInitInstance() throws ExecutionException {
        reInitV8Instance();
    }

    @NonNull
    private static V8AsExecutor createAsExecutorInner() {
        return new V8AsExecutor();
    }

    /**
     * Instances come only from createAsExecutorInner and the nested no-op subclass.
     */
    private V8AsExecutor() {
    }


    @Override
    synchronized protected void initializeJsEngine() {

        // New thread locals on each initialization, so runtimes set under an earlier
        // initialization are not reachable through them.
        threadLocalV8 = new ThreadLocal<>();
        threadLocalSharedJavaAnchorObj = new ThreadLocal<>();

        // Built per event-loop thread. The runtime is stored in the thread local last, so getV8 on
        // that thread fails verification until console, anchor, require and timeouts are all
        // installed.
        VoidCallable initializer = () -> {
            final V8 v8 = V8.createV8Runtime();

            // Map and List values passed to JS become V8 objects and arrays through V8ObjectUtils.
            V8JavaAdapter.setJsTransformation(v8, Map.class, (context, arguments) -> V8ObjectUtils.toV8Object(context, arguments));
            V8JavaAdapter.setJsTransformation(v8, List.class, (context, arguments) -> V8ObjectUtils.toV8Array(context, arguments));
            V8JavaAdapter.injectObject("console", new AsConsole(), v8);

            JavaAnchorOfJsSharedForAsEvent javaAnchorOfJsSharedObject = new JavaAnchorOfJsSharedForAsEvent();
            // The same anchor is kept per thread so getSharedJavaAnchorObj returns the object
            // injected into that thread's runtime.
            V8JavaAdapter.injectObject(null, javaAnchorOfJsSharedObject, v8);

            threadLocalSharedJavaAnchorObj.set(javaAnchorOfJsSharedObject);

            // Modules for require are read from getAppScripts.
            V8Require v8RequireFunction = V8Require.createRequire(getAppScripts());

            v8RequireFunction.install(v8);
            V8TimeOut.INSTANCE.install(v8);

            threadLocalV8.set(v8);
        };

        // The initializer is handed to the base class under the label "initialize" to run on each
        // event loop.
        executeOnEachEventLoop("initialize", initializer);

    }

    @Override
    protected void shutdownJsEngine() throws ExecutionException {
        // The base shutdown runs first, then each loop's runtime is released.
        super.shutdownJsEngine();
        clearRequireCacheAndContext();
    }

    // for JS-modules caching
    @Override
    public void cleanJsScriptsCache() {
    }


    private ThreadLocal<V8> threadLocalV8;
    private ThreadLocal<Object> threadLocalSharedJavaAnchorObj;

    /**
     * Throws a VerifyException carrying thread and runtime info when the current thread has no
     * runtime.
     */
    @NonNull
    public V8 getV8() {
        V8 v8 = getV8Inner();
        Verify.verifyNotNull(v8, "No V8-runtime instance for thread: " + getDebugInfo());
        return v8;
    }

    public Object getSharedJavaAnchorObj() {
        // Null on a thread that was never initialized or has been cleared.
        return threadLocalSharedJavaAnchorObj.get();
    }


    // private part

    private V8 getV8Inner() {
        return threadLocalV8.get();
    }


    @WorkerThread
    protected void clearRequireCacheAndContext() throws ExecutionException {
        clearRequire();
        clearContext();
    }

    private void clearRequire() {
        // no require cache in V8AsExecutor
    }


    private void clearContext() throws ExecutionException {

        VoidCallable releaseV8 = () -> {
            // Adapter resources are released before the runtime itself, then both thread locals
            // are emptied so later getV8 calls on this thread fail verification.
            V8 v8 = threadLocalV8.get();

            V8JavaObjectUtils.releaseV8Resources(v8);
            v8.release(true);
            threadLocalV8.remove();

            threadLocalSharedJavaAnchorObj.remove();
        };

        // Runs on each loop and waits, so callers see all runtimes released on return.
        executeOnEachEventLoopSync("clean-up context/scope", releaseV8);

    }


    // runner part

    @Override
    protected void runScriptInner(String scriptSource, Map<String, Object> params, String jsSourceName, JsDoneToJavaCallBack callbackFunction) {

        // Handles start as null so the finally block releases only those that were actually
        // created.
        VoidCallable topScriptRunner = () -> {
            V8Object v8Params = null;
            V8CallBackWrapper callBackWrapper = null;
            V8Value jsAsContext = null;
            V8Array functionParams = null;
            V8Function v8Function = null;
            try {
                V8 v8 = getV8();

                // Null params become an empty JS object.
                v8Params = V8ObjectUtils.toV8Object(v8, CollectionHelper.nullToEmpty(params));

                callBackWrapper = new V8CallBackWrapper(v8, callbackFunction);

                JsObjectAdapter<AsContext> context = getJsEngine().newObject(AsContext.class);
                // The context is injected without a name and fetched back by the returned id to
                // get a handle that can be passed as an argument.
                String contextJsId = V8JavaAdapter.injectObject(null, context, v8);

                jsAsContext = v8.getObject(contextJsId);

                // The script function receives its arguments in this order: context, params,
                // done-callback.
                functionParams = new V8Array(v8)
                        .push(jsAsContext)
                        .push(v8Params)
                        .push(callBackWrapper);

                v8Function = getV8Function(v8, scriptSource);

                v8Function.call(v8, functionParams); // ### RUN AS HERE ###

            } catch (Exception e) {
                // The caller's error handler runs first, and a failure inside it is only logged,
                // so the exception below is still thrown with the source name and params.
                try {
                    callbackFunction.handleErrorResult(e);
                } catch (Throwable err) {
                    PrireRoLog.w(TAG, "Unable to handle AS errors", e);
                }

                throw new SentryAppScriptsReporter.TopLevelAppScriptCallException("As failed", e, jsSourceName, params);
            } finally {
                // release V8 structures
                if (jsAsContext != null) jsAsContext.release();
                // Releases run on success and on an exception, for whichever handles were created.
                if (callBackWrapper != null) callBackWrapper.release();
                if (v8Params != null) v8Params.release();
                if (functionParams != null) functionParams.release();
                if (v8Function != null) v8Function.release();
            }
        };

        // The returned future is discarded; the caller learns the outcome only through
        // callbackFunction.
        executeOnEventLoop(topScriptRunner);
    }

    @NonNull
    @Override
    protected <R> LoggingCallableDecorator<R> decorateWithLogging(Callable<R> callable) {
        // Failures on the event loops are logged with the V8-specific decorator.
        return new V8LoggingCallableDecorator<>(callable);
    }


    @WorkerThread
    public static void killInstance() throws ExecutionException {
        if (instance != null) {
            instance.shutdown();
        }

        // Because instance is now non-null, getInstance returns this no-op executor instead of
        // creating a real one.
        instance = new NullStateAsExecutor();
    }


    // DEBUG info

    protected static final String TAG = V8AsExecutor.class.getSimpleName();

    @NonNull
    @Override
    public String getDebugInfo() {
        // E.g. "(thread: main {1}, v8-null)" on a thread without a runtime.
        return "(" + getCurrentThreadDebugInfo() + ", " + getV8DebugInfo() + ")";
    }


    @NonNull
    private String getCurrentThreadDebugInfo() {
        Thread thread = Thread.currentThread();
        return "thread: " + thread.getName() + " {" + thread.getId() + "}";
    }

    @NonNull
    private String getV8DebugInfo() {
        V8 v8 = getV8Inner();

        // The hash tells runtimes apart; a released runtime shows "WAS-RELEASED".
        return v8 != null
                ? "v8-" + ((!v8.isReleased()) ? v8.hashCode() : "WAS-RELEASED")
                : "v8-null";
    }


    private V8Function getV8Function(V8 runtime, String jsFunctionUnknownSourceCode) {
        // Assigning the source to a variable and ending with it makes a function expression the
        // script's value. E.g. "function(c, p, done) {...}" becomes "var x = function(c, p, done)
        // {...} ; x;", which returns that function; x is left as a global in the runtime.
        return (V8Function) runtime.executeObjectScript("var x = " + jsFunctionUnknownSourceCode + " ; x;");
    }

    private static class V8CallBackWrapper extends V8Function {

        public V8CallBackWrapper(V8 v8, JsDoneToJavaCallBack callback) {
            // Runs when JS calls the done-callback. A list of arguments is passed to onDone as an
            // array; anything else is replaced by a one-element array holding a message. Returning
            // null gives JS undefined.
            super(v8, (v8Receiver, v8Parameters) -> {

                // JavaCallback, is call from JS-side

                Object javaParamsObj = V8JsEngine.INSTANCE.toJavaFromJs(v8Parameters);

                if (javaParamsObj instanceof List) {
                    List javaParams = (List) javaParamsObj;
                    callback.onDone(javaParams.toArray());
                } else {
                    callback.onDone(ImmutableList.of("Something get wrong, have not received expected args, but: " + javaParamsObj).toArray());
                }

                return null;
            });
        }

    }
}
