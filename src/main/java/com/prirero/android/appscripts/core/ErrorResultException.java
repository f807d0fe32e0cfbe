package com.prirero.android.appscripts.core;

import com.couchbase.lite.router.Router;

import ro.isdc.wro.extensions.script.RhinoUtils;

/**
 * Carries the raw JS error value so HTTP JS callbacks can fetch it through getJsErrorResult.
 */
public class ErrorResultException extends RuntimeException implements Router.HttpJsApiCallBack.JsErrorResultProvider {

    private final Object jsErrorObj;

    public ErrorResultException(Object jsResultError) {
        // The message holds the error serialized as JSON, with the second argument set to true.
        super(
            "AppScripts function has returned an error: "
                + RhinoUtils.toJson(jsResultError, true)
        );

        jsErrorObj = jsResultError;
    }

    @Override
    public Object getJsErrorResult() {
        return jsErrorObj;
    }

    /**
     * Short-cut that passes the JS error result to the callback
     * when it is a string.
     *
     * @param e        Throwable
     * @param callback how we process errors
     */
    public static void handleCase(Throwable e, OnErrorMessage callback) {

        if (e instanceof ErrorResultException) {

            Object receivedJsonAsObj = ((ErrorResultException) e).getJsErrorResult();
            // Errors that are not strings, and non-ErrorResultException throwables, are silently
            // ignored.
            if (receivedJsonAsObj instanceof String) {

                callback.onErrorMessage(String.valueOf(((ErrorResultException) e).getJsErrorResult()));
            }
        }
    }

    public interface OnErrorMessage {

        void onErrorMessage(String message);
    }

}
