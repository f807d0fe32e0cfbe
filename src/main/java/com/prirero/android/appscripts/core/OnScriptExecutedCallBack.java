package com.prirero.android.appscripts.core;

/**
 * Listener interface to implement if you want to react in case of Javascript callback is invoked.
 */

public interface OnScriptExecutedCallBack {

    /**
     * Will be called up on error (JS callback 1st 'done' parameter is not null)
     */
    void onErrorResult(final Throwable err);

    /**
     * Will be called up on success result (JS callback 2nd 'done' result parameter) and done parameter is empty
     */
    void onSuccessResult(Object result);
}
