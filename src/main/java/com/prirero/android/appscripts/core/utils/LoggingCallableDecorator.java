/*
 * Base decorator for script-related callables that checks the callable is non-null before running
 * and logs and reports any failure. The constructor installs verifyNotNullRunnable as the
 * pre-execute hook and logAndReport as the error hook of CallableDecorator. Subclasses implement
 * report and can send errors on through reportToJsProject or reportToAndroidProject, both of which
 * reach the reporters through the application singleton.
 */
package com.prirero.android.appscripts.core.utils;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;

import java.util.Map;
import java.util.concurrent.Callable;

import timber.log.Timber;

abstract public class LoggingCallableDecorator<V> extends CallableDecorator<V> {

    protected static final String TAG = LoggingCallableDecorator.class.getSimpleName();

    public LoggingCallableDecorator(Callable<V> jsRelatedRunnable) {
        super(jsRelatedRunnable);
        preExecuteCallBack = this::verifyNotNullRunnable;
        onErrorCallBack = this::logAndReport;
    }

    protected Callable<V> getJsRelatedCallable() {
        return decoratedCallable;
    }

    protected void verifyNotNullRunnable() {
        // Throws Guava's VerifyException when the callable is null; since this runs as the
        // pre-execute hook, before the try, logAndReport does not see that failure.
        Verify.verifyNotNull(getJsRelatedCallable(), "jsRelatedRunnable is NULL");
    }

    /**
     * A TopLevelAppScriptCallException is unwrapped to its cause together with the script name and
     * params it carries; any other throwable is logged and reported with a null name and null
     * params, so the log text then reads "Error at running JS : null,...".
     */
    protected void logAndReport(Throwable t) {
        Throwable e = t;
        String jsScriptName = null;
        Map<String, Object> scriptParams = null;
        if (t instanceof SentryAppScriptsReporter.TopLevelAppScriptCallException) {
            SentryAppScriptsReporter.TopLevelAppScriptCallException containerException = (SentryAppScriptsReporter.TopLevelAppScriptCallException) t;
            e = containerException.getCause();
            jsScriptName = containerException.getJsScriptName();
            scriptParams = containerException.getScriptParams();
        }
        log(e, jsScriptName);
        report(e, jsScriptName, scriptParams);
    }

    private void log(Throwable t, String jsScriptName) {
        // The debug info comes from the AsExecutor singleton and describes the thread doing the
        // logging.
        Timber.e(t, "Error at running JS : " + jsScriptName + "," + AsExecutor.getInstance().getDebugInfo());
    }

    abstract protected void report(Throwable t, String jsScriptName, Map<String, Object> scriptParams);

    protected void reportToJsProject(SentryAppScriptsReporter.JsErrorInfo jsErrorInfo) {
        PrireRoApplication app = PrireRoApplication.getInstance();
        app.getAppScriptsReporter().reportAppScriptError(jsErrorInfo);
    }

    protected void reportToAndroidProject(Throwable t, Exception wrappingException) {
        PrireRoApplication app = PrireRoApplication.getInstance();
        app.getAndroidReporter().reportJsRelatedException(t, wrappingException);
    }
}
