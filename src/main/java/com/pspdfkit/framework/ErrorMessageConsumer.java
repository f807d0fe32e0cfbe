package com.pspdfkit.framework;

import io.reactivex.functions.Consumer;

/**
 * Error consumer that reads the throwable's message and otherwise ignores the error.
 */
public final class ErrorMessageConsumer implements Consumer {
    /**
     * The message is read but nothing is rethrown, so errors routed here are swallowed.
     */
    @Override public final void accept(Object t) throws Exception {
        ((Throwable)t).getMessage();
    }
}
