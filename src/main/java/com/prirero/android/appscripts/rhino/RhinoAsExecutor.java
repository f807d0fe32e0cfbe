/*
 * Runs app scripts on the Rhino engine using the event loops managed by BaseAsExecutor, as a
 * process-wide singleton that can be re-created or swapped for a no-op NullStateAsExecutor. Each
 * event-loop thread holds its own Rhino Context and global scope in ThreadLocals, built by
 * initializeJsEngine with a console, timeout functions and a CommonJS require loading from the app
 * scripts; getContext and getScope therefore only work on those threads. runScriptInner compiles a
 * script into a function, calls it with an AsContext, the params and a done callback, and on
 * failure notifies the callback and rethrows an exception carrying the script name and params for
 * RhinoLoggingCallableDecorator. Shutdown invalidates the module cache, drops the per-thread state
 * and clears pending timeouts.
 */
package com.prirero.android.appscripts.rhino;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.couchbase.lite.javascript.CustomWrapFactory;
import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.BaseAsExecutor;
import com.prirero.android.appscripts.core.JsDoneToJavaCallBack;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.AsContext;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.utils.RhinoLoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.utils.ScopeFunctionsProvider;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

import patched.org.mozilla.javascript.commonjs.module.PatchedRequire;

public class RhinoAsExecutor extends BaseAsExecutor {

    protected static final String TAG = RhinoAsExecutor.class.getSimpleName();

    protected static RhinoAsExecutor instance;

    /**
     * Rhino binds a Context to the thread that entered it, so each event-loop thread keeps its
     * own.
     */
    private ThreadLocal<Context> threadLocalContext;

    private ThreadLocal<ScriptableObject> threadLocalScope;

    @NonNull
    @Override
    protected JsEngine<?, ?> getJsEngine() {
        return RhinoJsEngine.INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls create a single executor.
     */
    public static synchronized RhinoAsExecutor getInstance() {
        if (instance == null) {
            instance = createAsExecutorInner();
        }
        return instance;
    }

    @WorkerThread
    public static synchronized void reInitRhinoInstance() throws ExecutionException {
        if (instance != null) {
            instance.shutdown();
        }
        instance = createAsExecutorInner();
    }

    @Override
    public void reInitInstance() throws ExecutionException {
        reInitRhinoInstance();
    }

    @NonNull
    private static RhinoAsExecutor createAsExecutorInner() {
        return new RhinoAsExecutor();
    }

    private RhinoAsExecutor() {
        super();
    }

    @Override
    protected synchronized void initializeJsEngine() {
        // New ThreadLocals on each initialization, so contexts and scopes from an earlier
        // initialization are not visible to this one.
        threadLocalContext = new ThreadLocal<>();
        threadLocalScope = new ThreadLocal<>();

        final VoidCallable initializer = () -> {
            // Enters a Context on the current loop thread; it stays entered until Context.exit
            // runs on the same thread in clearContext.
            Context context = Context.enter();
            // Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which
            // Android cannot load.
            context.setOptimizationLevel(-1);

            // Standard JavaScript objects without the top-level Java package access that
            // initStandardObjects would add.
            ScriptableObject scope = context.initSafeStandardObjects();
            threadLocalContext.set(context);
            threadLocalScope.set(scope);

            WrapFactory wrapFactory = new CustomWrapFactory(scope);
            context.setWrapFactory(wrapFactory);

            ScriptableObject.putProperty(scope, "console", Context.javaToJS(new AsConsole(), scope));
            // Registers RhinoTimeOutProvider's static setTimeout and clearTimeout in this scope.
            ScopeFunctionsProvider.register(scope, RhinoTimeOutProvider.class);

            ModuleSourceProvider sourceProvider = new AppScriptsModuleProvider(getAppScripts());
            // Compiled modules are cached behind soft references and recompiled from the app
            // scripts when collected.
            ModuleScriptProvider scriptProvider = new SoftCachingModuleScriptProvider(sourceProvider);
            RequireBuilder builder = new RequireBuilder();
            builder.setModuleScriptProvider(scriptProvider);

            // A PatchedRequire is installed instead of one created by the builder
            PatchedRequire require = new PatchedRequire(context, scope, scriptProvider, null, null, true);

            // Parenting and prototyping on the global scope lets require resolve names against it;
            // install then defines require there.
            require.setParentScope(scope);
            require.setPrototype(scope);
            require.install(scope);
        };

        // Run on every event loop so that each loop thread gets its own context and scope.
        executeOnEachEventLoop("initialize", initializer);
    }

    @Override
    protected void shutdownJsEngine() throws ExecutionException {
        super.shutdownJsEngine();
        clearRequireCacheAndContext();
        getJsEngine().getTimeOutProvider().clearAll();
    }

    @Override
    public void cleanJsScriptsCache() throws ExecutionException {
        // invalidate the cached modules of PatchedRequire
        clearRequire();
    }

    @NonNull
    public Context getContext() {
        Context context = getContextInner();
        Verify.verifyNotNull(context, "No context found for thread: " + getDebugInfo());
        return context;
    }

    @NonNull
    public ScriptableObject getScope() {
        ScriptableObject scope = getScopeInner();
        Verify.verifyNotNull(scope, "No scope found for thread: " + getDebugInfo());
        return scope;
    }

    private Context getContextInner() {
        return threadLocalContext.get();
    }

    private ScriptableObject getScopeInner() {
        return threadLocalScope.get();
    }

    @WorkerThread
    protected void clearRequireCacheAndContext() throws ExecutionException {
        // invalidate the cached modules of PatchedRequire
        clearRequire();
        // drop the per-thread context and scope
        clearContext();
    }

    private void clearRequire() throws ExecutionException {
        // The module cache is invalidated through a static call, so running it once on one loop
        // suffices.
        executeOnEventLoopSync("clean Require", PatchedRequire::invalidateCachedModules);
    }

    private void clearContext() throws ExecutionException {
        // Must run on each loop because ThreadLocal.remove and Context.exit only affect the
        // calling thread, and the exit pairs with the enter in the initializer.
        executeOnEachEventLoopSync("clean-up context/scope", () -> {
            threadLocalContext.remove();
            threadLocalScope.remove();
            Context.exit();
        });
    }

    @Override
    protected void runScriptInner(final String scriptSource, final Map<String, Object> params, final String jsSourceName, final JsDoneToJavaCallBack callbackFunction) {

        VoidCallable topScriptRunner = () -> {
            try {
                Function fct;

                // Three arguments in the order the script function receives them: AsContext,
                // params, done callback.
                Object[] functionParams = new Object[3];
                JsObjectAdapter<AsContext> asContextByJs = getJsEngine().newObject(AsContext.class);
                functionParams[0] = asContextByJs;
                // Null or empty params become an empty NativeObject, so the script always receives
                // an object.
                functionParams[1] = params != null && !params.isEmpty() ? Context.javaToJS(params, getScope()) : new NativeObject();
                functionParams[2] = new RhinoCallBackWrapper(callbackFunction);

                fct = getContext().compileFunction(getScope(), scriptSource, jsSourceName, 1, null);
                // The global scope serves as both the call scope and the this object.
                fct.call(getContext(), getScope(), getScope(), functionParams);
            } catch (Exception e) {
                try {
                    // The callback is told about the failure first; an exception from the callback
                    // itself is only logged as a warning so the wrapped rethrow below still
                    // happens.
                    callbackFunction.handleErrorResult(e);
                } catch (Throwable callbackError) {
                    PrireRoLog.w(TAG, "Unable to handle AS errors", e);
                }

                // Carries the JS script name and params for reporting/logging
                throw new SentryAppScriptsReporter.TopLevelAppScriptCallException(
                        "As failed",
                        e,
                        jsSourceName, params);
            }
        };
        // Queued asynchronously; the rethrown exception is surfaced by whatever decorates and runs
        // this callable, not by this method.
        executeOnEventLoop(topScriptRunner);
    }

    @NonNull
    @Override
    protected <R> LoggingCallableDecorator<R> decorateWithLogging(Callable<R> callable) {
        return new RhinoLoggingCallableDecorator<>(callable);
    }

    @WorkerThread
    public static void killInstance() throws ExecutionException {
        if (instance != null) {
            instance.shutdown();
        }
        instance = new NullStateAsExecutor();
    }

    /**
     * A JavaScript-callable function handed to scripts as their done callback; all arguments go
     * straight to onDone and the script gets undefined back.
     */
    private class RhinoCallBackWrapper extends BaseFunction {

        private static final long serialVersionUID = 7774618789289040750L;

        private final JsDoneToJavaCallBack callback;

        public RhinoCallBackWrapper(JsDoneToJavaCallBack callback) {
            this.callback = callback;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] callBackData) {

            callback.onDone(callBackData);

            return RhinoAsExecutor.this.getJsEngine().getUndefined();
        }
    };

    /**
     * Executor whose overrides do nothing: scripts and shutdown are ignored, and scheduling calls
     * return the shared NullStateScheduledFuture.
     */
    static public class NullStateAsExecutor extends RhinoAsExecutor {

        public NullStateAsExecutor() {
            super();
        }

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

        /**
         * Overrides runScript without calling super, which is why the missing-super-call lint is
         * suppressed.
         */
        @SuppressLint("MissingSuperCall")
        @Override
        public void runScript(final String scriptSource, final Map<String, Object> params, final String jsSourceName, final OnScriptExecutedCallBack callbackFunction) {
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
    public String getDebugInfo() {
        // Yields text such as "(thread: main {1}, context-123, scope-456)"; the hash codes tell
        // contexts and scopes apart, and "context-null" or "scope-null" mark a thread without
        // them.
        return "(" + getCurrentThreadDebugInfo() + ", " + getContextDebugInfo() + ", " + getScopeDebugInfo() + ")";
    }

    @NonNull
    private String getCurrentThreadDebugInfo() {
        Thread thread = Thread.currentThread();
        return "thread: " + thread.getName() + " {" + thread.getId() + "}";
    }

    @NonNull
    private String getScopeDebugInfo() {
        ScriptableObject scope = getScopeInner();
        return scope != null ? "scope-" + scope.hashCode() : "scope-null";
    }

    @NonNull
    private String getContextDebugInfo() {
        Context context = getContextInner();
        return context != null ? "context-" + context.hashCode() : "context-null";
    }
}
