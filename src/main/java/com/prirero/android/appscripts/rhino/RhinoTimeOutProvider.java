/*
 * Exposes setTimeout and clearTimeout to scripts as static JavaScript functions. Both delegate to
 * the TimeOutProvider of the current JsEngine instance.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.rhino.utils.ScopeFunctionsProvider;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class RhinoTimeOutProvider extends TimeOutProvider<Function> implements ScopeFunctionsProvider {

    public RhinoTimeOutProvider(JsEngine<Function, ?> jsEngine) {
        super(jsEngine);
    }

    @JSStaticFunction
    public static int setTimeout(Function function, Double delay) throws Throwable {
        return JsEngine.getInstance().getTimeOutProvider().setTimeout(function, delay);
    }

    @JSStaticFunction
    public static void clearTimeout(int timeoutId) {
        JsEngine.getInstance().getTimeOutProvider().clearTimeout(timeoutId);
    }
}
