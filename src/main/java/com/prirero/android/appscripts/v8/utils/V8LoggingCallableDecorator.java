/*
 * Wraps a Callable in the shared LoggingCallableDecorator and overrides only its report hook, so
 * that failures are sent to the Timber error log.
 */
package com.prirero.android.appscripts.v8.utils;

import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsObject;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;

import java.util.Map;
import java.util.concurrent.Callable;

import java8.util.function.Function;

import timber.log.Timber;

public class V8LoggingCallableDecorator<V> extends LoggingCallableDecorator<V> {

    final Function<Class<? extends JsObject>, JsObjectAdapter<? extends JsObject>> adapterProducer = null;

    public V8LoggingCallableDecorator(Callable<V> jsRelatedRunnable) {
        super(jsRelatedRunnable);
    }

    @Override
    protected void report(Throwable e, String jsScriptName, Map<String, Object> scriptParams) {
        // Only the throwable's string form reaches the log; the script name and the script
        // parameters passed in are ignored.
        Timber.e("implement reporting to sentry for V8 exception. Got: " + e);
    }
}
