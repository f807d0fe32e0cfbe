/*
 * Base class for script-facing objects that routes work to the shared AsExecutor: functions can be
 * scheduled on the current event loop, and tasks handed to its worker methods, optionally paired
 * with a callback. Every call looks up the executor through getInstance, while the application
 * instance is fetched once when the object is constructed and then exposed to subclasses.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.utils.concurrent.VoidCallable;

import java8.util.function.Supplier;

public class JsThreadsAwareObject implements JsObject {
    private AsExecutor getAsExecutor() {
        return AsExecutor.getInstance();
    }

    /**
     * Read once at construction, so getApp returns that same instance for the object's whole life.
     */
    private final PrireRoApplication app = PrireRoApplication.getInstance();

    protected void executeFunctionOnCurrentEventLoop(AsFunction function, Object... functionParams) {
        getAsExecutor().executeFunctionOnCurrentEventLoop(function, functionParams);
    }

    protected void executeAppScriptsWorkers(VoidCallable workerThreadTask) {
        getAsExecutor().executeAppScriptsWorker(workerThreadTask);
    }

    /**
     * The callback is handed to AsExecutor together with the supplier; delivery of the supplier's
     * array to it is left to the executor.
     */
    protected void executeAppScriptsWorkers(Supplier<Object[]> workerThreadTask, @NonNull AsFunction callback) {
        getAsExecutor().executeAppScriptsWorker(workerThreadTask, callback);
    }

    protected Object[] toArray(Object... functionParams) {
        return CollectionHelper.toArray(functionParams);
    }

    protected PrireRoApplication getApp() {
        return app;
    }
}
