/*
 * Wraps a Callable so that optional hooks run around it: a pre-execute callback before the wrapped
 * call, an error consumer if the call throws, and a post-execute callback afterwards whether it
 * succeeded or failed. Each constructor sets a different subset of the three hooks and leaves the
 * rest null, and null hooks are skipped in call(). The hook fields are protected and not final, so
 * a subclass can assign them after calling super.
 */
package com.prirero.android.appscripts.core.utils;

import com.prirero.android.utils.function.Callback;
import com.prirero.android.utils.function.ThrowingCallback;

import java.util.concurrent.Callable;

import java8.util.function.Consumer;

public class CallableDecorator<V> implements Callable<V> {

    /**
     * The wrapped callable; its result or exception is passed through unchanged.
     */
    protected final Callable<V> decoratedCallable;

    protected Callback preExecuteCallBack;
    protected ThrowingCallback postExecuteCallback;
    protected Consumer<Throwable> onErrorCallBack;

    public CallableDecorator(Callable<V> decoratedCallable) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = null;
        this.postExecuteCallback = null;
        this.onErrorCallBack = null;
    }

    public CallableDecorator(Callback preExecuteCallBack, Callable<V> decoratedCallable) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = preExecuteCallBack;
        this.postExecuteCallback = null;
        this.onErrorCallBack = null;
    }

    public CallableDecorator(Callable<V> decoratedCallable, ThrowingCallback postExecuteCallback) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = null;
        this.postExecuteCallback = postExecuteCallback;
        this.onErrorCallBack = null;
    }

    public CallableDecorator(Callback preExecuteCallBack, Callable<V> decoratedCallable, ThrowingCallback postExecuteCallback) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = preExecuteCallBack;
        this.postExecuteCallback = postExecuteCallback;
        this.onErrorCallBack = null;
    }

    public CallableDecorator(Callable<V> decoratedCallable, ThrowingCallback postExecuteCallback, Consumer<Throwable> onErrorCallBack) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = null;
        this.postExecuteCallback = postExecuteCallback;
        this.onErrorCallBack = onErrorCallBack;
    }

    /**
     * The argument order differs from the other constructors: the callable comes first, then pre,
     * post and error hooks.
     */
    public CallableDecorator(Callable<V> decoratedCallable, Callback preExecuteCallBack, ThrowingCallback postExecuteCallback, Consumer<Throwable> onErrorCallBack) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = preExecuteCallBack;
        this.postExecuteCallback = postExecuteCallback;
        this.onErrorCallBack = onErrorCallBack;
    }

    @Override
    public V call() throws Exception {

        // The pre-execute hook runs outside the try, so if it throws, the wrapped callable is not
        // called and neither the error consumer nor the post-execute hook runs.
        if (preExecuteCallBack != null) {
            preExecuteCallBack.call();
        }

        try {
            return decoratedCallable.call();
        } catch (Throwable t) {
            // Catching Throwable lets the error consumer see Errors and unchecked exceptions too;
            // the same throwable is then rethrown as-is.
            if (onErrorCallBack != null) {
                onErrorCallBack.accept(t);
            }
            throw t;
        } finally {
            // Runs after the error consumer on failure; if this hook throws, its exception
            // replaces the wrapped call's result or original exception.
            if (postExecuteCallback != null) {
                postExecuteCallback.call();
            }
        }
    }
}
