/*
 * Turns a callback argument array in the (error, result) convention into a call to either
 * onErrorResult or onSuccessResult of a wrapped OnScriptExecutedCallBack. onDone picks the branch,
 * and the handle methods wrap the call in a Runnable. The Threader decides where that Runnable
 * runs; DefaultThreader runs it at once on the calling thread.
 */
package com.prirero.android.appscripts.core;

import android.support.annotation.NonNull;

/**
* Adapter class from javascript-like cb(error, result) callback into java-like cb.onErrorResult onSuccessResult.
*/
public class JsDoneToJavaCallBack {

    /**
     * Adaptee
     */
    protected final OnScriptExecutedCallBack adapteeCallBack;

    /**
     * Defines how to execute callback
     */
    protected final Threader threader;

    public JsDoneToJavaCallBack(OnScriptExecutedCallBack adapteeCallBack, Threader threader) {
        this.adapteeCallBack = adapteeCallBack;
        this.threader = threader;
    }

    public JsDoneToJavaCallBack(OnScriptExecutedCallBack adapteeCallBack) {
        this(adapteeCallBack, DefaultThreader.getInstance());
    }

    /**
     * A missing, null or JS-undefined first element means success. For example, [null, 5] delivers
     * 5, both [undefined] and [] deliver null, and ["boom"] takes the error path.
     */
    public final void onDone(Object[] callBackData) {
        if (callBackData.length <= 0 || callBackData[0] == null || isUndefined(callBackData[0])) {
            Object jsSuccessObj = callBackData.length <= 1 || isUndefined(callBackData[1]) ? null : callBackData[1];
            handleSuccessResult(jsSuccessObj);
        } else {
            Object jsErrorObj = callBackData[0];
            handleErrorResult(jsErrorObj);
        }
    }

    @NonNull
    protected JsEngine<?, ?> getJsEngine() {
        return JsEngine.getInstance();
    }

    protected boolean isUndefined(Object callBack1stArg) {
        return getJsEngine().isUndefined(callBack1stArg);
    }

    public void handleSuccessResult(final Object resultObj) {
        final Runnable onSuccessRunnable = new Runnable() {
            @Override
            public void run() {
                adapteeCallBack.onSuccessResult(resultObj);
            }
        };
        threader.execute(onSuccessRunnable);
    }

    /**
     * Error values that are not Throwables, such as a JS string or object, are wrapped in
     * ErrorResultException, so the adaptee always receives a Throwable.
     */
    public void handleErrorResult(Object jsErrorObj) {
        final Throwable jsError = jsErrorObj instanceof Throwable ? (Throwable) jsErrorObj : new ErrorResultException(jsErrorObj);
        final Runnable onErrorRunnable = new Runnable() {
            @Override
            public void run() {
                adapteeCallBack.onErrorResult(jsError);
            }
        };
        threader.execute(onErrorRunnable);
    }

    /**
     * This shared, stateless instance runs the callback synchronously, so the adaptee is called
     * before onDone returns.
     */
    public static class DefaultThreader implements Threader {

        private static final DefaultThreader instance = new DefaultThreader();

        private DefaultThreader() {
        }

        public static DefaultThreader getInstance() {
            return instance;
        }

        @Override
        public void execute(Runnable callBack) {
            callBack.run();
        }
    }

    public interface Threader {
        void execute(Runnable callBack);
    }

}
