/*
 * Static access point for the script executor. Lookups go through JsEngine, while killing or
 * rebuilding the instance goes straight to RhinoAsExecutor.
 */
package com.prirero.android.appscripts.core;

import com.prirero.android.appscripts.rhino.RhinoAsExecutor;

import java.util.concurrent.ExecutionException;

public abstract class AsExecutorHelper {

    public static AsExecutor getInstance() {
        return JsEngine.getInstance().getAsExecutor();
    }

    public static void killInstance() throws ExecutionException {
        RhinoAsExecutor.killInstance();
    }

    public static void reInitInstanceStatic() throws ExecutionException {
        RhinoAsExecutor.reInitRhinoInstance();
    }
}
