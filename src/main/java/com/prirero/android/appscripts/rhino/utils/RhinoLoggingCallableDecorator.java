/*
 * Sorts a failure thrown while running a Rhino script into a script-side error or a Java-side
 * error and passes it to one of the two inherited reporting paths. Script-side errors go to
 * reportToJsProject with the message, script stack trace, script name and params as JSON.
 * Java-side errors go to reportToAndroidProject with the Java cause and, when there is one, the
 * Rhino wrapper that carried it.
 */
package com.prirero.android.appscripts.rhino.utils;

import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;

import java.util.Map;
import java.util.concurrent.Callable;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.WrappedException;

import ro.isdc.wro.extensions.script.RhinoUtils;

public class RhinoLoggingCallableDecorator<V> extends LoggingCallableDecorator<V> {

    public RhinoLoggingCallableDecorator(Callable<V> jsRelatedRunnable) {
        super(jsRelatedRunnable);
    }

    @Override
    protected void report(Throwable e, String jsScriptName, Map<String, Object> scriptParams) {
        boolean isRhinoException = e instanceof RhinoException;
        boolean isWrappingException = e instanceof WrappedException;
        boolean isWrappingJavaException = false;
        // A WrappedException around a non-Rhino cause counts as a Java error, e.g. one wrapping a
        // NullPointerException, even though it is itself a RhinoException.
        if (isWrappingException && !(((WrappedException) e).getWrappedException() instanceof RhinoException)) {
            isWrappingJavaException = true;
        }

        Throwable javaException;
        WrappedException wrappingException;
        if (isRhinoException && !isWrappingJavaException) {
            RhinoException t = (RhinoException) e;

            SentryAppScriptsReporter.JsErrorInfo jsErrorInfo = new SentryAppScriptsReporter.JsErrorInfo(
                    t,
                    t.getMessage(),
                    t.getScriptStackTrace(),
                    jsScriptName,
                    RhinoUtils.toJson(scriptParams)
            );

            reportToJsProject(jsErrorInfo);
        } else {
            // A plain non-Rhino exception is reported as is with no wrapper; a wrapper is
            // unwrapped so its inner exception is reported and the wrapper is kept alongside.
            if (!isWrappingException) {
                javaException = e;
                wrappingException = null;
            } else {
                javaException = ((WrappedException) e).getWrappedException();
                wrappingException = (WrappedException) e;
            }

            reportToAndroidProject(javaException, wrappingException);
        }
    }
}
